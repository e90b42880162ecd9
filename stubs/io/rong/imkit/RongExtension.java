/* Stand-in for RongCloud IMKit's io.rong.imkit.RongExtension, which no registry here serves: the conversation
 * screen's input bar, built in code: a text box, a "+" button that opens the plugin panel, and a send button that
 * sends the text as a TextMessage. Its plugins come from the registered extension modules each time its screen
 * resumes. The bar and its text box take the ids that the app's resources name rc_extension and rc_edit_text. */
package io.rong.imkit;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.List;

public class RongExtension extends LinearLayout {
    private final Fragment fragment;
    private final Conversation.ConversationType conversationType;
    private final String targetId;
    private final EditText inputEditText;
    private final LinearLayout pluginPanel;
    private final List<IExtensionModule> attachedModules = new ArrayList<>();
    private IPluginModule resultPlugin;

    public RongExtension(Fragment fragment, Conversation.ConversationType conversationType, String targetId) {
        super(fragment.getActivity());
        this.fragment = fragment;
        this.conversationType = conversationType;
        this.targetId = targetId;
        Context context = getContext();
        setOrientation(VERTICAL);
        setId(resourceId("rc_extension"));
        inputEditText = new EditText(context);
        inputEditText.setId(resourceId("rc_edit_text"));
        Button pluginButton = new Button(context);
        pluginButton.setText("+");
        Button sendButton = new Button(context);
        sendButton.setText("发送");
        LinearLayout bar = new LinearLayout(context);
        bar.addView(inputEditText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        bar.addView(pluginButton);
        bar.addView(sendButton);
        pluginPanel = new LinearLayout(context);
        pluginPanel.setVisibility(GONE);
        addView(bar);
        addView(pluginPanel);
        pluginButton.setOnClickListener(v -> pluginPanel.setVisibility(pluginPanel.getVisibility() == VISIBLE ? GONE : VISIBLE));
        sendButton.setOnClickListener(v -> {
            String text = inputEditText.getText().toString();
            if (text.trim().isEmpty()) return;
            inputEditText.setText("");
            RongIM.getInstance().sendMessage(Message.obtain(targetId, conversationType, new TextMessage(text)), null, null, null);
        });
    }

    private int resourceId(String name) {
        return getResources().getIdentifier(name, "id", getContext().getPackageName());
    }

    /** Called when the screen resumes: attaches the registered modules and lists their plugins in order. */
    public void onResume() {
        onDestroy();
        for (IExtensionModule module : RongExtensionManager.getInstance().getExtensionModules()) {
            module.onAttachedToExtension(this);
            attachedModules.add(module);
            for (IPluginModule plugin : module.getPluginModules(conversationType)) {
                TextView entry = new TextView(getContext());
                entry.setText(plugin.obtainTitle(getContext()));
                entry.setCompoundDrawablesWithIntrinsicBounds(null, plugin.obtainDrawable(getContext()), null, null);
                entry.setOnClickListener(v -> {
                    pluginPanel.setVisibility(GONE);
                    plugin.onClick(fragment, this);
                });
                pluginPanel.addView(entry);
            }
        }
    }

    /** Called when the screen goes away: detaches the modules. */
    public void onDestroy() {
        for (IExtensionModule module : attachedModules) {
            module.onDetachedFromExtension();
        }
        attachedModules.clear();
        pluginPanel.removeAllViews();
    }

    public EditText getInputEditText() {
        return inputEditText;
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    /** Starts the activity from the conversation screen; its result goes to plugin.onActivityResult. */
    public void startActivityForPluginResult(Intent intent, int requestCode, IPluginModule plugin) {
        resultPlugin = plugin;
        fragment.startActivityForResult(intent, requestCode);
    }

    public void onActivityPluginResult(int requestCode, int resultCode, Intent data) {
        if (resultPlugin != null) resultPlugin.onActivityResult(requestCode, resultCode, data);
    }
}
