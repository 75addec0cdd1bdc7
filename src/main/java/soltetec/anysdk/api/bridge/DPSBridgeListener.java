/*
 * Declares the one callback through which every bridge result reaches the game.
 */
package soltetec.anysdk.api.bridge;

import org.json.JSONObject;

/**
 * Receives every result that goes back to the game; data may be null.
 */
public interface DPSBridgeListener {
	void onSuccess(JSONObject data);
}
