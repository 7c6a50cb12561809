/*
 * Stands in for the cross-promotion SDK's ad model: the promoted app's extra text shown in the
 * settings list.
 */
package com.cc.promote.model;

public final class ExtendedInfo {
    public String extra;
}
