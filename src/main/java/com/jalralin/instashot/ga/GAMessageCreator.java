/*
 * Rebuilds GAMessage objects from a Parcel by reading the fields in exactly the order
 * GAMessage.writeToParcel wrote them.
 */
package com.jalralin.instashot.ga;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalralin.dialog.EventLogger;

final class GAMessageCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel source) {
        GAMessage message = new GAMessage();
        message.category = source.readString();
        message.action = source.readString();
        message.label = source.readString();
        message.value = source.readString();
        // Any byte other than 1 reads back as false.
        message.valueOnly = source.readByte() == 1;
        message.type = (EventLogger.Type) source.readSerializable();
        return message;
    }

    @Override
    public final Object[] newArray(int size) {
        return new GAMessage[size];
    }
}
