// Stand-in for RongCloud IMKit 2.x: the registered extension modules, starting with one
// DefaultExtensionModule. The conversation screen asks each of them for its plugins.
package io.rong.imkit;

import java.util.ArrayList;
import java.util.List;

public class RongExtensionManager {
    private static final RongExtensionManager INSTANCE = new RongExtensionManager();

    private final List<IExtensionModule> modules = new ArrayList<IExtensionModule>();

    private RongExtensionManager() {
        reset();
    }

    /** Back to the one default module: RongIM.init calls it when the app starts. */
    synchronized void reset() {
        modules.clear();
        modules.add(new DefaultExtensionModule());
    }

    public static RongExtensionManager getInstance() {
        return INSTANCE;
    }

    /** A copy, in the order of registration. */
    public synchronized List<IExtensionModule> getExtensionModules() {
        return new ArrayList<IExtensionModule>(modules);
    }

    public synchronized void registerExtensionModule(IExtensionModule module) {
        if (module != null && !modules.contains(module)) {
            modules.add(module);
        }
    }

    public synchronized void unregisterExtensionModule(IExtensionModule module) {
        modules.remove(module);
    }
}
