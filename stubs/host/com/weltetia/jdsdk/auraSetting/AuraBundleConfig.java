// Stands in for the host app's register of loaded plug-in bundles. A bundle is named by its
// package; the stand-in counts it as loaded when code of that package (or one below it) is
// loaded in this process.
package com.weltetia.jdsdk.auraSetting;

public class AuraBundleConfig {
    private static final AuraBundleConfig instance = new AuraBundleConfig();

    public static AuraBundleConfig getInstance() {
        return instance;
    }

    public boolean isBundleLoaded(String bundleName) {
        for (Package p : AuraBundleConfig.class.getClassLoader().getDefinedPackages()) {
            if (p.getName().equals(bundleName) || p.getName().startsWith(bundleName + ".")) {
                return true;
            }
        }
        return false;
    }
}
