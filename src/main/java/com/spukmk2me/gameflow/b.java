package com.spukmk2me.gameflow;

import unnamed.Display;

/**
 * The scene the game loop drives: a(rec) builds the display once, a(delta) runs one frame and
 * a() tells whether the game asked to exit.
 */
public interface b {
   Display a(a rec);

   void a(long timeDeltaMs);

   boolean a();
}
