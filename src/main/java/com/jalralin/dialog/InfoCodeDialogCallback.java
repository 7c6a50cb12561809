/*
 * Dialog options that keep an InfoCodeClickListener passed in at construction.
 */
package com.jalralin.dialog;

final class InfoCodeDialogCallback extends DialogFactory.DialogOptions {
    final InfoCodeClickListener infoCodeClickListener;

    InfoCodeDialogCallback(InfoCodeClickListener infoCodeClickListener) {
        this.infoCodeClickListener = infoCodeClickListener;
    }
}
