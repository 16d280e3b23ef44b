// Stand-in for RongCloud IMKit 2.x: a module registered with RongExtensionManager that adds
// plugins to the conversation screen's input bar.
package io.rong.imkit;

import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.model.Conversation;

import java.util.List;

public interface IExtensionModule {

    /**
     * The kit's interface also declares lifecycle callbacks; this stub has only this method.
     */
    List<IPluginModule> getPluginModules(Conversation.ConversationType conversationType);
}
