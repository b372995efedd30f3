// Stand-in for the network SDK's NetworkConfigCenter: its switches, kept under the SDK's short names.
// F(boolean) is the switch the app turns off in debug builds.
package anetwork.channel.config;

public class NetworkConfigCenter {
    private static volatile boolean fSwitch = true;

    public static void F(boolean enabled) {
        fSwitch = enabled;
    }

    public static boolean isF() {
        return fSwitch;
    }
}
