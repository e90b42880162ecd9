/* Stand-in for RongCloud IMKit's io.rong.imkit.IExtensionModule, which no registry here serves: supplies the plugins
 * of the conversation screen's input bar (RongExtension) and is told when it is attached to one. */
package io.rong.imkit;

import io.rong.imkit.emoticon.IEmoticonTab;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.model.Conversation;

import java.util.List;

public interface IExtensionModule {
    List<IPluginModule> getPluginModules(Conversation.ConversationType conversationType);

    void onAttachedToExtension(RongExtension extension);

    void onDetachedFromExtension();

    List<IEmoticonTab> getEmoticonTabs();
}
