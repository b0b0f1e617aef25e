package com.faceunity.core.enumeration;

/**
 * Stand-in for the face renderer's tracking kinds.
 */
public enum FUAIProcessorEnum {
    FACE_PROCESSOR
}
