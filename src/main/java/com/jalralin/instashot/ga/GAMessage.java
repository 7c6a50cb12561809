/*
 * Carries one event as a Parcelable so it can be written to and read from a Parcel, and replays it
 * to EventLogger when send is called. The event is either a category, action and label triple or a
 * lone value, plus a logger type. The fields are package-private so GAMessageCreator can fill them
 * directly when unparcelling. writeToParcel and GAMessageCreator.createFromParcel must keep the
 * same field order.
 */
package com.jalralin.instashot.ga;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.jalralin.dialog.EventLogger;

public class GAMessage implements Parcelable {
    String category;
    String action;
    String label;
    String value;
    /**
     * When true, send logs only value and ignores category, action and label.
     */
    boolean valueOnly;
    /**
     * Picks which EventLogger method send calls. Because send switches on this field, a null type
     * throws NullPointerException.
     */
    EventLogger.Type type;

    /**
     * Parcel readers rebuild GAMessage objects through this creator.
     */
    public static final Parcelable.Creator<GAMessage> CREATOR = new GAMessageCreator();

    public void send(Context appContext) {
        // Only ALERT has its own value-only call. For every other type, valueOnly falls back to
        // logValueOnly, so the type matters only for triples.
        switch (type) {
            case ALERT:
                if (valueOnly) {
                    EventLogger.logAlertValue(appContext, value);
                } else {
                    EventLogger.logAlert(appContext, category, action, label);
                }
                break;
            case COMMON:
                if (valueOnly) {
                    EventLogger.logValueOnly(appContext, value);
                } else {
                    EventLogger.logCommon(appContext, category, action, label);
                }
                break;
            case FLOW:
                if (valueOnly) {
                    EventLogger.logValueOnly(appContext, value);
                } else {
                    EventLogger.logFlow(appContext, category, action, label);
                }
                break;
            case ERROR:
                if (valueOnly) {
                    EventLogger.logValueOnly(appContext, value);
                } else {
                    EventLogger.logError(appContext, category, action, label);
                }
                break;
            case SAVE:
                if (valueOnly) {
                    EventLogger.logValueOnly(appContext, value);
                } else {
                    EventLogger.logSave(appContext, category, action, label);
                }
                break;
            case RARE:
                if (valueOnly) {
                    EventLogger.logValueOnly(appContext, value);
                } else {
                    EventLogger.logRare(appContext, category, action, label);
                }
                break;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(category);
        dest.writeString(action);
        dest.writeString(label);
        dest.writeString(value);
        // The flag is stored as a single byte, 1 or 0, and is read back by comparing that byte to
        // 1.
        dest.writeByte((byte) (valueOnly ? 1 : 0));
        // The type is written last as a Serializable. Adding a field means changing this method
        // and createFromParcel in the same order.
        dest.writeSerializable(type);
    }

    @Override
    public String toString() {
        // Fields are joined with '|', and a null field prints as "null", for example
        // "Main|Select||null|false|ALERT".
        return category + "|" + action + "|" + label + "|" + value + "|" + valueOnly + "|" + type;
    }
}
