/*
 * Reports which mod loader this build targets, which here is always the fixed string "fabric".
 */
package architectury_inject_trial_guardians_common_db21855a62e1471b92a8dd1c65dc6d0a_3e65a8431f9f29a9443dd5a22fb42aebe61f632b200561aad6aa12f8b4483a6dtrial_guardianscommon2101211devjar;

public final class PlatformMethods {

    public static String getCurrentTarget(){
        return "fabric";
    }
    
}
