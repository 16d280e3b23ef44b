// Stand-in for RongCloud IMKit 2.x: the module registered from the start. Its plugins, picture and
// location, are placeholders: they have titles, and a tap does nothing (there is no cloud to send
// a picture or a place to).
package io.rong.imkit;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;

import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

public class DefaultExtensionModule implements IExtensionModule {

    /** A new list on every call, so callers may change it. */
    @Override
    public List<IPluginModule> getPluginModules(Conversation.ConversationType conversationType) {
        List<IPluginModule> plugins = new ArrayList<IPluginModule>();
        plugins.add(new PlaceholderPlugin("图片"));
        plugins.add(new PlaceholderPlugin("位置"));
        return plugins;
    }

    private static class PlaceholderPlugin implements IPluginModule {
        private final String title;

        PlaceholderPlugin(String title) {
            this.title = title;
        }

        @Override
        public Drawable obtainDrawable(Context context) {
            // Null in this stub, so the input bar shows text-only buttons; the kit's own picture
            // and location plugins return an icon.
            return null;
        }

        @Override
        public String obtainTitle(Context context) {
            return title;
        }

        @Override
        public void onClick(Fragment currentFragment, RongExtension extension) {
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
        }
    }
}
