package com.stfalcon.chatkit.messages;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Stand-in for ChatKit's MessageInput (com.stfalcon.chatkit, not served): a text box with an
 * attachment button and a send button. Send hands the text to the input listener and clears the
 * box when the listener took it.
 */
public class MessageInput extends LinearLayout {
    public interface InputListener {
        boolean onSubmit(CharSequence input);
    }

    public interface AttachmentsListener {
        void onAddAttachments();
    }

    private InputListener inputListener;
    private AttachmentsListener attachmentsListener;

    public MessageInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Send works here even when the box is empty, unlike ChatKit, which keeps its send button
        // disabled until text is typed.
        LayoutInflater.from(context).inflate(com.stfalcon.chatkit.R.layout.view_message_input, this);
        EditText text = findViewById(com.stfalcon.chatkit.R.id.messageInput);
        findViewById(com.stfalcon.chatkit.R.id.messageSendButton).setOnClickListener(v -> {
            if (inputListener != null && inputListener.onSubmit(text.getText())) {
                text.setText("");
            }
        });
        findViewById(com.stfalcon.chatkit.R.id.attachmentButton).setOnClickListener(v -> {
            if (attachmentsListener != null) {
                attachmentsListener.onAddAttachments();
            }
        });
    }

    public void setInputListener(InputListener listener) {
        inputListener = listener;
    }

    public void setAttachmentsListener(AttachmentsListener listener) {
        attachmentsListener = listener;
    }
}
