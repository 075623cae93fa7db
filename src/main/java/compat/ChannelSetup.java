package compat;

/**
 * Called before each channel is made; nothing needs preparing on the platforms this app runs on.
 */
public class ChannelSetup {
    public static void prepare() {
    }
}
