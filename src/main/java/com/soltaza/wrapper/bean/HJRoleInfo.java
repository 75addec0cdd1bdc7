/*
 * Copies six role fields from the game's JSON into fixed strings. optString turns a missing field
 * into an empty string and a number into its text, so roleLevel 12 becomes "12".
 */
package com.soltaza.wrapper.bean;

import org.json.JSONObject;

/**
 * The game role that was last reported.
 */
public class HJRoleInfo {
    private final String roleId;
    private final String roleName;
    private final String roleLevel;
    private final String zoneId;
    private final String zoneName;
    private final String roleCTime;

    public HJRoleInfo(JSONObject role) {
        roleId = role.optString("roleId");
        roleName = role.optString("roleName");
        roleLevel = role.optString("roleLevel");
        zoneId = role.optString("zoneId");
        zoneName = role.optString("zoneName");
        roleCTime = role.optString("roleCTime");
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public String getZoneId() {
        return zoneId;
    }

    public String getZoneName() {
        return zoneName;
    }

    public String getRoleCTime() {
        return roleCTime;
    }
}
