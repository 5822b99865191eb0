package com.sobot.chat.api.enumtype;

/**
 * Stand-in for the Sobot SDK's chat title display mode.
 */
public enum SobotChatTitleDisplayMode {
    ShowFixedText
}
