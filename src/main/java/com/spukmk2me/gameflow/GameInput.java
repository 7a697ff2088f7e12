package com.spukmk2me.gameflow;

/**
 * Input record handed to the scene: keyBits holds this frame's key bits (1 UP, 2 LEFT, 4 DOWN,
 * 8 RIGHT, 16 FIRE, 32 left soft key, 64 right soft key).
 */
public final class GameInput {
   public int keyBits;
   public boolean a_3;
}
