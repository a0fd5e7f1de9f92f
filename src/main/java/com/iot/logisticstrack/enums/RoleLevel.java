/*
 * Defines three account roles, each with a numeric level from 1 to 3 and a description, and looks
 * a role up by its level.
 */
package com.iot.logisticstrack.enums;

public enum RoleLevel {

    ROLE_CREATOR(1, "创建者"),
    ROLE_ADMIN(2, "管理员"),
    ROLE_USER(3, "用户"),
    ;

    private int level;
    private String description;

    RoleLevel(int level, String description) {
        this.level = level;
        this.description = description;
    }

    /**
     * This is an instance method, but the result does not depend on which constant it is called
     * on. It walks values() and stops at the first match, so 3 gives ROLE_USER and an unmatched
     * level such as 0 gives null.
     */
    public RoleLevel getRoleLevel(int level) {
        RoleLevel[] roleLevels = values();
        RoleLevel roleLevel = null;
        for (int i = 0; i < roleLevels.length; i++) {
            if (roleLevels[i].getLevel() == level) {
                roleLevel = roleLevels[i];
                break;
            }
        }
        return roleLevel;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

}
