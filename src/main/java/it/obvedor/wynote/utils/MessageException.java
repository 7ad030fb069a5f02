package it.obvedor.wynote.utils;

import it.obvedor.wynote.evalue.DialogType;

/**
 * An error whose message is meant for the user, shown with the given dialog type.
 */
public class MessageException extends Exception {
    private final DialogType dialogType;

    public MessageException(String message, DialogType dialogType) {
        super(message);
        this.dialogType = dialogType;
    }

    public DialogType getDialogType() {
        return dialogType;
    }
}
