/*
 * Inflates the alert layout into itself and wires both buttons to hide the overlay and then notify
 * the single listener. The setters change the title, message, button texts, colours and button
 * count. Nothing here makes the overlay visible; callers set VISIBLE after configuring it.
 */
package com.veldavan.face.ui.overlay;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.veldavan.face.baseverify.R;

/**
 * The screens' dialog: a title, a message and one or two buttons over a dimmed background.
 */
public class CommAlertOverlay extends FrameLayout {
    private CommAlertOverlayListener listener;

    public CommAlertOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout is attached to this view (third argument true), so the ids below are found
        // among its children.
        LayoutInflater.from(context).inflate(R.layout.dtf_comm_alert_layout, this, true);
        findViewById(R.id.comm_alert_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The overlay hides first, so a listener may show it again. With no listener set,
                // a click only hides it.
                setVisibility(GONE);
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        findViewById(R.id.comm_alert_confirm).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setVisibility(GONE);
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
    }

    /**
     * The return type is inferred, so every id passed here must be a TextView or a subclass, or
     * the cast fails.
     */
    private TextView text(int id) {
        return findViewById(id);
    }

    /**
     * Two buttons (cancel and confirm), or confirm alone.
     */
    public void setButtonType(boolean twoButtons) {
        // Only cancel is toggled; confirm stays visible in both modes.
        text(R.id.comm_alert_cancel).setVisibility(twoButtons ? VISIBLE : GONE);
    }

    public void setTitleText(String title) {
        text(R.id.comm_alert_title_text).setText(title);
        // A null or empty title hides the title line entirely.
        text(R.id.comm_alert_title_text).setVisibility(title == null || title.isEmpty() ? GONE : VISIBLE);
    }

    public void setMessageText(String message) {
        text(R.id.comm_alert_message_text).setText(message);
    }

    public void setConfirmText(String text) {
        text(R.id.comm_alert_confirm).setText(text);
    }

    public void setCancelText(String text) {
        text(R.id.comm_alert_cancel).setText(text);
    }

    public void setConfirmColor(int color) {
        text(R.id.comm_alert_confirm).setTextColor(color);
    }

    public void setCancelColor(int color) {
        text(R.id.comm_alert_cancel).setTextColor(color);
    }

    /**
     * Holds one listener at a time; setting a new one replaces the previous.
     */
    public void setCommAlertOverlayListener(CommAlertOverlayListener listener) {
        this.listener = listener;
    }

    public interface CommAlertOverlayListener {
        void onCancel();

        void onConfirm();
    }
}
