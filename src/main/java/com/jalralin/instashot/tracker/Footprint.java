package com.jalralin.instashot.tracker;

/**
 * The last activity state the tracker recorded: which activity, in which process, and whether it
 * was alive. Stored as one string, "name|pid|active".
 */
public final class Footprint {
    public final String activityName;
    public final int pid;
    public final boolean active;

    Footprint(String activityName, int pid, boolean active) {
        this.activityName = activityName;
        this.pid = pid;
        this.active = active;
    }

    @Override
    public String toString() {
        return activityName + "|" + pid + "|" + active;
    }

    /**
     * Returns null for an empty or malformed string.
     */
    static Footprint fromString(String s) {
        if (s == null) {
            return null;
        }
        String[] parts = s.split("\\|");
        if (parts.length != 3) {
            return null;
        }
        try {
            return new Footprint(parts[0], Integer.parseInt(parts[1]), Boolean.parseBoolean(parts[2]));
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
