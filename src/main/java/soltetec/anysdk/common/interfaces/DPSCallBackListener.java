/*
 * Declares the callback by which a channel returns its result map.
 */
package soltetec.anysdk.common.interfaces;

import java.util.HashMap;

/**
 * Receives a channel's result; params may be null.
 */
public interface DPSCallBackListener {
	void onSuccess(HashMap<String, Object> params);
}
