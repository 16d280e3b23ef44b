/*
 * Builds the chat input's plugin list for each conversation type: it takes the default plugins,
 * drops the entry at index 1 and appends a red-packet plugin, so the red-packet entry always comes
 * last.
 */
package com.dorremex.fanlemeapp.view;

import io.rong.imkit.DefaultExtensionModule;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.model.Conversation;

import java.util.List;

public class CustomExtensionModule extends DefaultExtensionModule {
    private RedpacketPluginModule pluginModule;

    @Override
    public List<IPluginModule> getPluginModules(Conversation.ConversationType conversationType) {
        List<IPluginModule> pluginModules = super.getPluginModules(conversationType);
        // Removal is by position, so whichever default plugin sits at index 1 is dropped; a list
        // shorter than two entries throws IndexOutOfBoundsException.
        pluginModules.remove(1);
        //加入红包插件
        pluginModule = new RedpacketPluginModule();
        pluginModules.add(pluginModule);
        return pluginModules;
    }
}
