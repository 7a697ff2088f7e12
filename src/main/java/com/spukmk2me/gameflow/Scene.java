package com.spukmk2me.gameflow;

import unnamed.Display;

/**
 * The scene the game loop drives: createDisplay builds the display once, update runs one frame
 * and isExitRequested tells whether the game asked to exit.
 */
public interface Scene {
   Display createDisplay(GameInput input);

   void update(long timeDeltaMs);

   boolean isExitRequested();
}
