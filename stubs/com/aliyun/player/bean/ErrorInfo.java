package com.aliyun.player.bean;

/**
 * Stand-in for the video player SDK's error report: only the type, which the player's error
 * callback receives.
 */
public class ErrorInfo {
}
