package com.sobot.chat.api.enumtype;

/**
 * Stand-in for the Sobot SDK's avatar display mode.
 */
public enum SobotChatAvatarDisplayMode {
    Default
}
