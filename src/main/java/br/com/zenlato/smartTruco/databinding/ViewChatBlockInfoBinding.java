/*
 * Inflates or wraps the blocked-chat info view, whose top view must be a LinearLayout, and keeps
 * its two text views.
 */
package br.com.zenlato.smartTruco.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import br.com.zenlato.smartTruco.R;
import br.com.zenlato.smartTruco.ui.view.CustomTextView;

/**
 * The binding of view_chat_block_info.xml, as the data-binding generator would make it: the root
 * and the views with an id.
 */
public class ViewChatBlockInfoBinding {

    private final LinearLayout root;
    public final CustomTextView blockedChatInfoText1;
    public final CustomTextView blockedChatInfoText2;

    private ViewChatBlockInfoBinding(LinearLayout root) {
        this.root = root;
        blockedChatInfoText1 = root.findViewById(R.id.blocked_chat_info_text_1);
        blockedChatInfoText2 = root.findViewById(R.id.blocked_chat_info_text_2);
    }

    public static ViewChatBlockInfoBinding inflate(LayoutInflater inflater, ViewGroup parent,
                                                   boolean attachToParent) {
        // Inflating with the parent but without attaching gives the root layout params built from
        // the parent while still returning the LinearLayout itself; adding it afterwards keeps
        // root from ever being the parent. Passing true needs a non-null parent.
        View root = inflater.inflate(R.layout.view_chat_block_info, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ViewChatBlockInfoBinding bind(View root) {
        // The cast throws ClassCastException when the view is not a LinearLayout.
        return new ViewChatBlockInfoBinding((LinearLayout) root);
    }

    public LinearLayout getRoot() {
        return root;
    }
}
