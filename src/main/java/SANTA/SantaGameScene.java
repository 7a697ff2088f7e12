/*
 * Runs a ball-throwing game on one display, driven by update once per frame through a phase value
 * that picks intro, menu, level play or a results screen. During play, loadLevel builds the
 * layered sprite tree and a fresh Projectile once per level. Each later frame integrates the
 * ball's motion into working fields, lets updateCollisions and handleBouncers adjust them against
 * tiles and snowmen, writes them back, then updatePhysics applies the world edges, gift pickup and
 * scoring and the aim dots. These helpers share mutable fields rather than parameters, notably
 * loopIndex, centerX/centerY, stepX/stepY, lastBounceIndex and lastHitIndex, so the order of calls
 * in update matters. Leaving a level calls clearSprites, which drops the level objects and sets
 * physics to null.
 */
package SANTA;

import java.io.IOException;

import unnamed.AnimSprite;
import unnamed.Bitmap;
import unnamed.BitmapFont;
import unnamed.Camera;
import unnamed.Display;
import unnamed.Layer;
import unnamed.Nodes;
import unnamed.Rand;
import unnamed.Sprite;
import unnamed.TextLabel;

/**
 * Scene that runs the whole game. createDisplay builds the display, update runs one frame and
 * isExitRequested reports the exit request. Play moves from phase 3 (intro) to 0 (menu), then 1
 * (level), then 4 (results), then back to 1 or 0. A phase change made during a frame takes effect
 * on the next frame, except the intro, which falls through to the menu in the same frame.
 */
public final class SantaGameScene implements com.spukmk2me.gameflow.Scene {
    /**
     * Built once in createDisplay. Every phase draws through its viewport and stage, and loadLevel
     * and both results builders clear its stage before refilling it.
     */
    private Display canvas;                  // Main display of the game
    /**
     * Its keyBits are read every frame. Bit 16 counts a shot while the ball rests, bit 32 acts as
     * back or cancel, bit 64 as confirm, drag or next, and bits 1, 2, 4 and 8 scroll the camera in
     * drag mode.
     */
    private com.spukmk2me.gameflow.GameInput input;  // Input handling

    // --- Bitmap Fonts ---
    private BitmapFont font;

    // --- Animation Frames ---
    private Bitmap[] snowflakeFrames;
    /**
     * Loaded in loadLevel and set to null again by clearSprites, so they only hold data while a
     * level is built.
     */
    private Bitmap[] bubbleFrames;

    // --- Sprites (Characters, Items, UI elements) ---
    private Sprite ballMarker, frontSled, backSled, tileSprite, skyTile;
    /**
     * Shown only while drag mode is on, at the middle of each screen edge. They are hidden again
     * when drag mode ends or the retry prompt appears.
     */
    private Sprite arrowLeft, arrowRight, arrowDown, arrowUp;  // Drag indicator arrows
    private Sprite cloudSprite, bigTreeSprite, smallTreeSprite, houseSprite; // Scenery
    private Sprite menuSprite, menuBarRight, menuBarCenter, menuBarLeft, menuBarLeftEnd, menuBarLeftStart;
    private Sprite menuBarMiddle;  // Bottom menu components
    /**
     * One entry per level tile. Each entry is a root sprite whose children are the repeated rope
     * pieces that cover the tile's width or height.
     */
    private Sprite[] levelTileSprites; // Tiles of current level
    /**
     * One sprite per gift. Its visible flag doubles as the "not yet collected" mark that
     * updatePhysics tests before scoring a gift.
     */
    private  Sprite[] targetSprites;

    /**
     * loadLevel replaces this with a fresh instance for each level, and clearSprites sets it to
     * null. update reads its velocity, acceleration and position at the start of the play step and
     * writes them back after collisions.
     */
    private Projectile physics = new Projectile(); // Physics engine for trajectory

    // --- Text Labels ---
    private TextLabel shotsLabel, infoLabel, scoreLabel, quitLabel, gameOverLabel;

    // --- Animated Sprites ---
    private AnimSprite[] targetEffects;
    /**
     * Four groups of 30 snowflakes, each group seeded in its own horizontal band of the world.
     * They share positions with the matching snowPos arrays by index.
     */
    private AnimSprite[] snowSpritesA, snowSpritesB, snowSpritesC, snowSpritesD;
    /**
     * playerSprites is the animated ball shown while it moves. ballMarker is the still image shown
     * at rest, whose frame update picks from the aim angle. ropeSprite ends up holding the second
     * of two animated decorations made in loadLevel.
     */
    private AnimSprite playerSprites, snowmanSprite, ropeSprite;
    private AnimSprite arrowSprites, itemSprites;
    /**
     * hitEffectA starts when a combo reaches exactly 5 gifts, hitEffectB when it reaches exactly
     * 8. Each hides itself once its animation finishes.
     */
    private AnimSprite hitEffectA, hitEffectB; // Combo effects
    /**
     * Placed on a snowman and played by handleBouncers whenever the ball rebounds off one.
     */
    private  AnimSprite bounceEffect;            // Bounce effect sprite

    // --- Layers and Camera ---
    private Layer backLayer, midLayer, frontLayer;
    /**
     * Parent of the back, mid and front layers. It follows ballMarker, except in drag mode, where
     * it is moved by cameraX and cameraY instead.
     */
    private Camera camera;

    // --- Level Data ---
    private LevelData levelData;
    /**
     * Levels run from 0 to 19. The menu phase sets it back to 0 on every frame, and the results
     * screen raises it by one for "next".
     */
    public static int currentLevel = 0; // Index of current level
    /**
     * Viewport size cached in createDisplay. It is used as the layout bounds given to every
     * TextLabel.configure call.
     */
    private int screenWidth, screenHeight;
    /**
     * 1 while the ball rolls along a tile after landing on one whose tileType is not 0;
     * lastBounceIndex then names that tile.
     */
    private int bouncing = 0;
    /**
     * lastBounceIndex is the tile that updateCollisions skips. The value spriteCount + 1 lies
     * outside the loop's range, so no tile is skipped. lastHitIndex is the last snowman bounced
     * off, and −1 means none. Any tile, wall or ground contact clears it, so that snowman can
     * bounce the ball again.
     */
    private  int lastBounceIndex, lastHitIndex;
    /**
     * A shared field, not a local. predictTrajectory reads it as the index of the tile that
     * updateCollisions is testing, so the two must keep using the same counter.
     */
    private int loopIndex;
    /**
     * Compared with levelData.giftCount to detect a completed level. loadLevel resets it.
     */
    private int giftsCollected = 0;
    /**
     * Both match the 44×44 player frames. ballRadius and ballRadiusDiagonal below are derived from
     * ballWidth.
     */
    private int ballWidth = 44, ballHeight = 44;
    /**
     * Two decimal digits of the number of shots fired in this level, capped at 99. The count used
     * is tensDigit * 10 + onesDigit, and the same digits are written into the turn label.
     */
    private int tensDigit = 0, onesDigit = 0;
    /**
     * Camera offsets used only in drag mode. They are clamped to 0 to 640 − width horizontally and
     * −320 to 320 − height vertically.
     */
    private int cameraX, cameraY;
    /**
     * Set to 1, 2 or 3 when a level ends. The results screens read it to draw that many stars and
     * to decide whether a new record was reached.
     */
    private int starRating = 1;
    /**
     * remainingShots is shot limit minus shots used, taken when a level is completed.
     * snowflakeCount sizes each of the four snowPos arrays.
     */
    private int remainingShots, snowflakeCount = 30;
    /**
     * hundreds, tens and ones are the decimal digits of score that updatePhysics writes into the
     * score label. comboCount counts gifts collected since the ball last came to rest or touched
     * the ground.
     */
    private int hundreds, tens, ones, score, comboCount;

    // --- Game State Flags ---
    private  int resultsPending = 1; // Results screen still has to be built
    private int phase = 3;          // Game phase (0: menu,1: level, 3: intro,4: results)
    /**
     * Pixel gap between consecutive aim dots. loadLevel resets it to 11.
     */
    private static int dotSpacing = 11;
    private static int unusedCounter = 0;
    /**
     * Reset to 0 at the end of loadLevel, so the level is built only on the first play frame after
     * it is set. The results screens and the retry prompt set it back to 1.
     */
    public static int levelLoadFlag = 1; // Flag to load level
    /**
     * Drag mode, in which the camera is moved by keys or pointer instead of following the ball.
     */
    private boolean dragging = false;
    /**
     * Makes the first drag frame copy the camera's current offsets into cameraX and cameraY, so
     * the view does not jump.
     */
    private boolean firstDrag = true;
    /**
     * Cleared when drag mode starts and set again when it ends, so holding the confirm key does
     * not restart it each frame.
     */
    private boolean canStartDrag = true;
private boolean canOpenQuitPrompt = true;          // Whether the quit menu may be opened
private  boolean quitPromptOpen = false;         // Quit menu is shown
/**
 * Per-frame working copies of the projectile state. Collision code edits these, and they are
 * written back to physics only after every handler has run. accelX and accelY come from the
 * projectile's acceleration.
 */
private  float velocityX, velocityY, accelX, accelY, posX, posY;
/**
 * stepX and stepY are this frame's displacement. The collision tests use posX − stepX and posY −
 * stepY to recover where the ball was before the move. centerX and centerY are the ball's centre
 * for this frame.
 */
private float stepX, stepY, centerX, centerY;  // Collision and trajectory tracking
/**
 * ballWidth / 2 is integer division, giving a radius of 22. The diagonal value is 22 × 0.707 ≈
 * 15.55 px. It marks how far above or below a tile corner the centre must be for a corner hit to
 * count as vertical.
 */
private  float ballRadius = ballWidth / 2, deltaTime, ballRadiusDiagonal = ballWidth / 2 * 0.707F;
/**
 * Position of the first aim dot, from which the other five are laid out along the aim angle.
 */
private short spriteX, spriteY;

    // --- Snowflake Positions ---
    private Rect[] snowPosA, snowPosB, snowPosC, snowPosD;

    /**
     * levelLimits[level][0] holds the best star rating reached on that level. Entries [1] and [2]
     * are the total-score thresholds for two and three stars.
     */
    private SaveData scoreStore;
    /**
     * Recreated with active set to true each time play returns to the menu. loadLevel sets it to
     * null.
     */
    private GameScene menuScreen;
    /**
     * Set to null once the intro reports it has finished, after which phase 3 is never entered
     * again.
     */
    private  IntroScreen introScreen;

    // --- Aim Dots ---
    private ArcSprite[] trailDots;
    /**
     * Band drawn behind the quit and retry prompts. It is hidden during normal play.
     */
    private ColorRect panel;

    /**
     * Must run before the first update. It creates the display and save data, loads the font, and
     * sets the key mappings that drag mode later changes and restores.
     */
    public final Display createDisplay(com.spukmk2me.gameflow.GameInput rec) {
        input = rec;

        // --- Create the display for game rendering ---
        canvas = Display.create((byte) -1, (byte) -1, (byte) -1, 4);
        // Cached here and reused as label layout bounds. Later code still reads the viewport
        // directly for positions.
        screenWidth = canvas.getViewport().getWidth();
        screenHeight = canvas.getViewport().getHeight();

        // --- Load score data and prepare menu/intro scenes ---
        scoreStore = new SaveData();
        menuScreen = new GameScene();
        introScreen = new IntroScreen();
        // Loaded before the first frame, because the menu is given this store and the level code
        // reads its thresholds and highest level.
        scoreStore.load(); // Load saved score data

        // --- Load bitmap font for the game ---
        try {
            // Screens wider than 180 px use the larger font. If loading throws, the stack trace is
            // printed and font stays null, and it is later passed as is to the menu and to every
            // label.
            if (canvas.getViewport().getWidth() > 180)
                font = new BitmapFont("/mfont.bmf");
            else
                font = new BitmapFont("/sfont.bmf");
        } catch (IOException e) {
            e.printStackTrace();
        }

        // --- Initialize level data container ---
        levelData = new LevelData();

        // --- Input configuration ---
        rec.a_3 = false;
        // The mappings for keys 1 and 4 are set to 0 while drag mode is on and back to 1 when it
        // ends. The other mappings stay as set here.
        canvas.getKeys().setKeyMapping(1, (byte) 1);
        canvas.getKeys().setKeyMapping(4, (byte) 1);
        canvas.getKeys().enableKeys(15);
        canvas.getKeys().setKeyMapping(16, (byte) 2);
        canvas.getKeys().setKeyMapping(32, (byte) 2);
        canvas.getKeys().setKeyMapping(64, (byte) 2);
        return canvas; // Return the initialized display
    }

    /**
     * Does nothing while paused. Otherwise it converts the frame time to seconds and runs the
     * branch for the current phase. The menu, results and play branches each end by updating the
     * viewport, rendering the stage and flushing, while the intro branch renders nothing here
     * itself.
     */
    public final void update(long timeDelta) {
        if (GameState.paused) return; // Exit if game is paused
        // For example, a 40 ms frame gives deltaTime = 0.04, which scales both velocity and
        // position changes in the play step.
        deltaTime = timeDelta / 1000.0F;  // Convert milliseconds to seconds for physics calculations
        if (phase == 3) {                          // Intro phase
            // Attached every frame before its update, so the intro always uses this scene's
            // display and input.
            introScreen.attach(canvas, input);     // Attach the current canvas and input to the intro screen
            introScreen.update();

            if (IntroScreen.finished) {            // Check if introduction has finished
                phase = 0;                         // Move to the main menu phase
                introScreen = null;                // Clean up intro screen to free memory
            }
        }
        // Because currentLevel is reset on every menu frame, the game always starts from the first
        // level.
        if (phase == 0) {                          // Main menu phase
            currentLevel = 0;                      // Reset current level to first level
            menuScreen.attach(canvas, input);      // Attach menu scene to the display and input system
            menuScreen.setFont(font);              // Pass the font to the menu
            menuScreen.setSaveData(scoreStore);    // Pass save data
            menuScreen.update();
            // The menu's returned state becomes the next phase directly. If it is 1, the level is
            // built on the next frame, since levelLoadFlag is still 1.
            phase = menuScreen.getState();         // Phase chosen by the menu
            canvas.getViewport().update(true, -1, timeDelta); // Refresh viewport to show updated visuals
            canvas.getStage().render();            // Render all sprites/visual elements on screen
            canvas.getViewport().flush();          // Flush viewport output for immediate display
        } else if (phase == 4) {                   // End of level / results screen
            boolean starsUpdated;
            // A rating equal to the stored one also counts as a record, because of >=. For
            // example, stored 2 and earned 2 take the record path. The stored value is raised to
            // starRating here, so the test stays true on later frames, and the record screen keeps
            // being shown and saved each frame.
            if (starRating >= scoreStore.levelLimits[currentLevel][0]) {
                scoreStore.levelLimits[currentLevel][0] = (short) starRating;
                starsUpdated = true;
            } else {
                starsUpdated = false;
            }

            if (!starsUpdated) {                   // No new record for this level
                // The screen is built once per visit. resultsPending is set back to 1 on every way
                // out, so the next results screen is rebuilt.
                if (resultsPending == 1) {
                    canvas.getStage().clear();     // Clear all visuals from the stage

                    // The buttons are made without an image and given one from the bottom-bar
                    // strip below.
                    Sprite leftButton = new Sprite(null);
                    Sprite rightButton = new Sprite(null);
                    byte[] colorData = {-1, -1, 0, 0, 1};

                    try {
                        // Background sky
                        Bitmap skyBitmap = canvas.getViewport().loadImage("/nen_troi.png");
                        // 108 copies of the sky image 3 px apart fill x from 0 to 321 at the top
                        // of the screen.
                        for (loopIndex = 0; loopIndex < 108; ++loopIndex) {
                            skyTile = new Sprite(skyBitmap);
                            skyTile.setPosition((short) (loopIndex * 3), (short) 0);
                            Nodes.add(skyTile, canvas.getStage().getLayer(0));
                        }

                        // The strip is cut into 49×17 frames. Variant 1 uses the first six frames
                        // and other variants use frames 6 to 11, with the same layout in both
                        // halves.
                        AnimSprite barSprite = new AnimSprite(canvas.getViewport().loadImages("/menu_duoi.png", (short) 49, (short) 17));

                        if (GameScene.variant == 1) {
                            leftButton.setImage(barSprite.getFrames()[0]);
                            rightButton.setImage(barSprite.getFrames()[4]);
                        } else {
                            leftButton.setImage(barSprite.getFrames()[6]);
                            rightButton.setImage(barSprite.getFrames()[10]);
                        }
                        // Bottom-aligned using the frame height of 17 px.
                        leftButton.setPosition((short) 0, (short) (canvas.getViewport().getHeight() - 17));
                        Nodes.add(leftButton, canvas.getStage().getLayer(3));

                        rightButton.setPosition((short) (canvas.getViewport().getWidth() - rightButton.getWidth()), (short) (canvas.getViewport().getHeight() - 17));
                        Nodes.add(rightButton, canvas.getStage().getLayer(3));

                        // There is no next level after level index 19, so the right button is
                        // hidden.
                        if (currentLevel + 1 == 20) {
                            rightButton.visible = false;
                        }

                        // Stars are centred as a group. For example, with a 240 px screen and 20
                        // px stars, (240 − 60) / 2 = 90 puts them at x 90, 110 and 130. The y
                        // value (height / 5) << 2 is four fifths of the height, 256 for a 320 px
                        // screen.
                        if (starRating == 3) {
                            for (int i = 0; i < 3; ++i) {
                                Sprite star = new Sprite(canvas.getViewport().loadImage("/sao.png"));
                                star.setPosition((short) ((canvas.getViewport().getWidth() - star.getWidth() * 3) / 2 + i * star.getWidth()), (short) (canvas.getViewport().getHeight() / 5 << 2));
                                Nodes.add(star, canvas.getStage().getLayer(1));
                            }
                        }

                        if (starRating == 2) {
                            for (int i = 0; i < 2; ++i) {
                                Sprite star = new Sprite(canvas.getViewport().loadImage("/sao.png"));
                                star.setPosition((short) ((canvas.getViewport().getWidth() - (star.getWidth() << 1)) / 2 + i * star.getWidth()), (short) (canvas.getViewport().getHeight() / 5 << 2));
                                Nodes.add(star, canvas.getStage().getLayer(1));
                            }
                        }

                        if (starRating == 1) {
                            Sprite star = new Sprite(canvas.getViewport().loadImage("/sao.png"));
                            star.setPosition((short) ((canvas.getViewport().getWidth() - star.getWidth()) / 2), (short) (canvas.getViewport().getHeight() / 5 << 2));
                            Nodes.add(star, canvas.getStage().getLayer(1));
                        }
                    } catch (Exception exception) {
                    }

                    TextLabel titleLabel = new TextLabel();
                    titleLabel.configure(font, Strings.yourScoreLabels[GameScene.variant], colorData, 20, (short) screenWidth, (short) screenHeight, false);
                    Nodes.add(titleLabel, canvas.getStage().getLayer(0));

                    TextLabel pointLabel = new TextLabel();
                    pointLabel.configure(font, new StringBuffer().append(Strings.pointLabels[GameScene.variant]).append(String.valueOf(score)).toString(), colorData, 5, (short) screenWidth, (short) screenHeight, false);
                    // The x value centres the label and the number together, using the widths
                    // measured by the font. The label sits one fifth of the way down.
                    pointLabel.setPosition((short) ((canvas.getViewport().getWidth() - font.getStringWidth(String.valueOf(score), 0, 3) - font.getStringWidth(Strings.pointLabels[GameScene.variant], 0, 8)) / 2), (short) (canvas.getViewport().getHeight() / 5));
                    Nodes.add(pointLabel, canvas.getStage().getLayer(0));

                    TextLabel totalPointsLabel = new TextLabel();
                    // The total adds 5 points per unused shot. With
                    // a limit of 12, 7 shots used and a score of 30, the total is 30 + 5 × 5 = 55.
                    totalPointsLabel.configure(font, new StringBuffer().append(Strings.totalPointLabels[GameScene.variant]).append(String.valueOf(score + 5 * (levelData.shotLimit - tensDigit * 10 - onesDigit))).toString(), colorData, 5, (short) screenWidth, (short) screenHeight, false);
                    totalPointsLabel.setPosition((short) ((canvas.getViewport().getWidth() - font.getStringWidth(String.valueOf(score + 5 * (levelData.shotLimit - tensDigit * 10 - onesDigit)), 0, 3) - font.getStringWidth(Strings.totalPointLabels[GameScene.variant], 0, 15)) / 2), (short) (canvas.getViewport().getHeight() / 5 * 3));
                    Nodes.add(totalPointsLabel, canvas.getStage().getLayer(0));

                    TextLabel turnsLeftLabel = new TextLabel();
                    turnsLeftLabel.configure(font, new StringBuffer().append(Strings.turnsLeftLabels[GameScene.variant]).append(String.valueOf(remainingShots)).toString(), colorData, 5, (short) screenWidth, (short) screenHeight, false);
                    // (height / 5) << 1 is two fifths of the height, so this line sits between the
                    // points and the total.
                    turnsLeftLabel.setPosition((short) ((canvas.getViewport().getWidth() - font.getStringWidth(String.valueOf(remainingShots), 0, 3) - font.getStringWidth(Strings.turnsLeftLabels[GameScene.variant], 0, 15)) / 2), (short) (canvas.getViewport().getHeight() / 5 << 1));
                    Nodes.add(turnsLeftLabel, canvas.getStage().getLayer(0));

                    // Blocks rebuilding until an exit path sets it back to 1.
                    resultsPending = 0;
                }

                // Bit 32 returns to the menu. A new menu scene is made so that none of its
                // previous state is carried over.
                if ((input.keyBits & 32) != 0) {
                    clearSprites();
                    phase = 0;
                    menuScreen = new GameScene();
                    menuScreen.active = true;
                    resultsPending = 1;
                    // GameState.totalScore is passed to upScore only when GameState.gameStarted is
                    // set.
                    if (GameState.gameStarted) {
                        GameState.midlet.upScore(null, GameState.totalScore, canvas.getViewport().getCanvas());
                    }
                }

                // Bit 64 goes to the next level only below the last one. Setting levelLoadFlag
                // makes the next play frame build it.
                if (currentLevel + 1 < 20 && (input.keyBits & 64) != 0) {
                    ++currentLevel;
                    levelLoadFlag = 1;
                    phase = 1;
                    skyTile = null;
                    resultsPending = 1;
                }
            } else {
                // The record path saves the raised rating, then shows the high-score variant of
                // the screen, which handles the same keys.
                scoreStore.save();
                showResults();
            }

            canvas.getViewport().update(true, -1, timeDelta);
            canvas.getStage().render();
            canvas.getViewport().flush();
        } else if (phase == 1) {
            // loadLevel builds the level only when levelLoadFlag is 1, so calling it every frame
            // costs nothing once the level exists.
            if (currentLevel < 20) {
                loadLevel();

                // The aim angle from 0 down to −3.14 is split into fourteen bands 0.224 rad wide,
                // each showing one ball frame. Frames run from 6 down to 0 as the angle falls to
                // −1.568, then from 7 up to 13. The starting angle −1.56 lies in the −1.344 to
                // −1.568 band and shows frame 0. Angles outside these bands leave the image as it
                // is.
                if (physics.angle <= 0.0 && physics.angle >= -0.224F) {
                    ballMarker.setImage(playerSprites.getFrames()[6]);
                }

                if (physics.angle < -0.224F && physics.angle >= -0.448F) {
                    ballMarker.setImage(playerSprites.getFrames()[5]);
                }

                if (physics.angle < -0.448F && physics.angle >= -0.672F) {
                    ballMarker.setImage(playerSprites.getFrames()[4]);
                }

                if (physics.angle < -0.672F && physics.angle >= -0.896F) {
                    ballMarker.setImage(playerSprites.getFrames()[3]);
                }

                if (physics.angle < -0.896F && physics.angle >= -1.12F) {
                    ballMarker.setImage(playerSprites.getFrames()[2]);
                }

                if (physics.angle < -1.12F && physics.angle >= -1.344F) {
                    ballMarker.setImage(playerSprites.getFrames()[1]);
                }

                if (physics.angle < -1.344F && physics.angle >= -1.568F) {
                    ballMarker.setImage(playerSprites.getFrames()[0]);
                }

                if (physics.angle < -1.568F && physics.angle >= -1.792F) {
                    ballMarker.setImage(playerSprites.getFrames()[7]);
                }

                if (physics.angle < -1.792F && physics.angle >= -2.016F) {
                    ballMarker.setImage(playerSprites.getFrames()[8]);
                }

                if (physics.angle < -2.016F && physics.angle >= -2.24F) {
                    ballMarker.setImage(playerSprites.getFrames()[9]);
                }

                if (physics.angle < -2.24F && physics.angle >= -2.464F) {
                    ballMarker.setImage(playerSprites.getFrames()[10]);
                }

                if (physics.angle < -2.464F && physics.angle >= -2.688F) {
                    ballMarker.setImage(playerSprites.getFrames()[11]);
                }

                if (physics.angle < -2.688F && physics.angle >= -2.912F) {
                    ballMarker.setImage(playerSprites.getFrames()[12]);
                }

                if (physics.angle < -2.912D && physics.angle >= -3.14F) {
                    ballMarker.setImage(playerSprites.getFrames()[13]);
                }

                // Working copies are taken so that both collision handlers can compare them with
                // the previous frame's values, which physics still holds.
                velocityX = physics.getVelX();
                velocityY = physics.getVelY();
                accelX = physics.getAccelX();
                accelY = physics.getAccelY();
                posX = physics.getPosX();
                posY = physics.getPosY();

                // Velocity is updated before position, and the new velocity moves the ball. For
                // example, vy 0, ay 40 and dt 0.05 give vy 2 and a step of 0.1 px.
                velocityX += accelX * deltaTime;
                velocityY += accelY * deltaTime;

                stepX = velocityX * deltaTime;
                stepY = velocityY * deltaTime;

                posX += stepX;
                posY += stepY;

                // The centre lies 22 px right and below the top-left position used by physics.
                centerX = posX + ballWidth / 2;
                centerY = posY + ballHeight / 2;

                // Both handlers edit only the working copies and read physics for the pre-frame
                // values, so calling them in the other order, or after the write-back, would
                // change the bounce results.
                updateCollisions();
                handleBouncers();

                physics.setVelocity(velocityX, velocityY);
                physics.setPosition(posX, posY);

                // Runs after the write-back because it clamps and reflects physics directly at the
                // ground, ceiling and side walls, then scores gifts and places the aim dots.
                updatePhysics();
                updateSnow();
                // Sprite positions are truncated from the float position to whole pixels.
                playerSprites.setPosition((short) (int) physics.getPosX(), (short) (int) physics.getPosY());
                ballMarker.setPosition((short) (int) physics.getPosX(), (short) (int) physics.getPosY());

                // Level complete: all items collected and the ball has stopped
                if (giftsCollected == levelData.giftCount && physics.getVelX() == 0.0F && physics.getVelY() == 0.0F) {
                    // For example, a limit of 12 with 7 shots used leaves 5.
                    remainingShots = levelData.shotLimit - tensDigit * 10 - onesDigit;

                    // Stars come from the total score, bonus included, and both thresholds must be
                    // strictly exceeded. With thresholds 40 and 60, a total of 55 gives 2 stars
                    // and exactly 60 also gives 2.
                    if (score + 5 * (levelData.shotLimit - tensDigit * 10 - onesDigit) > scoreStore.levelLimits[currentLevel][2]) {
                        starRating = 3;
                    } else if (score + 5 * (levelData.shotLimit - tensDigit * 10 - onesDigit) > scoreStore.levelLimits[currentLevel][1]) {
                        starRating = 2;
                    } else {
                        starRating = 1;
                    }

                    // The level objects are dropped before switching phase. The results screen
                    // clears the stage and builds its own sprites on the next frame.
                    clearSprites();
                    phase = 4;
                    if (GameState.gameStarted) {
                        GameState.totalScore += score + 5 * (levelData.shotLimit - tensDigit * 10 - onesDigit);
                    }
                } else if (tensDigit * 10 + onesDigit == levelData.shotLimit && physics.getVelX() == 0.0F && physics.getVelY() == 0.0F) {
                    panel.visible = true;
                    menuBarLeftStart.visible = true;
                    menuBarRight.visible = true;
                    gameOverLabel.visible = true;
                    menuBarLeftEnd.visible = false;
                    menuBarMiddle.visible = false;
                    arrowDown.visible = false;
                    arrowLeft.visible = false;
                    arrowRight.visible = false;
                    arrowUp.visible = false;

                    // Unlike the other key tests, these compare the whole bit set, so the prompt
                    // reacts only when exactly one of the two bits is held.
                    if (input.keyBits == 32) {
                        clearSprites();
                        phase = 0;
                        menuScreen = new GameScene();
                        menuScreen.active = true;
                        currentLevel = 0;
                    } else if (input.keyBits == 64) {
                        clearSprites();
                        levelLoadFlag = 1;
                        // Retrying reloads the same level within this frame, since levelLoadFlag
                        // was just set.
                        loadLevel();
                    }
                } else if ((input.keyBits & 32) != 0 && canOpenQuitPrompt && !dragging) {
                    quitPromptOpen = true;
                    canOpenQuitPrompt = false;
                } else {
                    // Drag mode can start at any time outside the quit prompt, even while the ball
                    // is moving.
                    if ((input.keyBits & 64) != 0 && canStartDrag && !quitPromptOpen) {
                        dragging = true;
                        firstDrag = true;
                        canStartDrag = false;
                    }

                    // The prompt replaces the score and shot labels with its own bar pieces and
                    // label over the panel.
                    if (quitPromptOpen) {
                        menuBarRight.visible = true;
                        menuBarCenter.visible = true;
                        quitLabel.visible = true;
                        menuBarLeftEnd.visible = false;
                        scoreLabel.visible = false;
                        shotsLabel.visible = false;
                        menuBarLeftStart.visible = false;
                        panel.visible = true;

                        // Confirming the quit adds only the raw score, without the unused-shot
                        // bonus, and calls upScore whatever GameState.gameStarted holds.
                        if ((input.keyBits & 64) != 0) {
                            GameState.totalScore += score;
                            GameState.midlet.upScore(null, GameState.totalScore, canvas.getViewport().getCanvas());

                            clearSprites();
                            phase = 0;
                            menuScreen = new GameScene();
                            menuScreen.active = true;
                            currentLevel = 0;
                            comboCount = 0;
                            quitPromptOpen = false;
                            canOpenQuitPrompt = true;
                        } else if ((input.keyBits & 32) != 0) {
                            menuBarRight.visible = false;
                            menuBarCenter.visible = false;
                            quitLabel.visible = false;
                            menuBarLeftEnd.visible = true;
                            scoreLabel.visible = true;
                            shotsLabel.visible = true;
                            menuBarLeftStart.visible = true;
                            panel.visible = false;

                            quitPromptOpen = false;
                            canOpenQuitPrompt = true;
                        }
                    } else if (dragging) {
                        // The layer offsets are negated to give camera coordinates. They are
                        // copied only once per drag, so later frames keep the scrolled values.
                        if (firstDrag) {
                            cameraX = -camera.getLayer().offsetX;
                            cameraY = -camera.getLayer().offsetY;
                            firstDrag = false;
                        }

                        // Keys 1 and 4 get mapping 0 while dragging. The back-key branch below
                        // restores mapping 1 when the drag ends.
                        canvas.getKeys().setKeyMapping(1, (byte) 0);
                        canvas.getKeys().setKeyMapping(4, (byte) 0);

                        menuBarLeftEnd.visible = false;
                        menuBarLeftStart.visible = false;
                        menuBarMiddle.visible = true;
                        arrowDown.visible = true;
                        arrowLeft.visible = true;
                        arrowRight.visible = true;
                        arrowUp.visible = true;

                        // The view is set without a follow sprite, so the camera stays wherever
                        // setOffset puts it each frame.
                        camera.setView(canvas.getViewport().getWidth(), canvas.getViewport().getHeight(),
                            (short) 0, (short) -320, (short) 640, (short) 640,
                            (short) (canvas.getViewport().getWidth() / 4),
                            (short) (canvas.getViewport().getHeight() / 4),
                            (short) (canvas.getViewport().getWidth() / 2),
                            (short) (canvas.getViewport().getHeight() / 2),
                            262144, (byte) 0, (Sprite) null, true);

                        camera.setOffset((short) cameraX, (short) cameraY);

                        // Pointer position: x in the high 16 bits, y in the low 16 bits
                        short pointerY = (short) canvas.getKeys().getPointer();
                        int pointerX = canvas.getKeys().getPointer() >> 16;

                        // A pointer within 50 px of the left edge, and within 20 px of the
                        // vertical centre, scrolls left by 10 px a frame, stopping at 0.
                        if (pointerX < 50 && pointerY < canvas.getViewport().getHeight() / 2 + 20 && pointerY > canvas.getViewport().getHeight() / 2 - 20) {
                            cameraX -= 10;
                            if (cameraX <= 0) cameraX = 0;
                        }
                        // The right limit keeps the view inside the 640 px wide world. On a 240 px
                        // screen cameraX stops at 400.
                        if (pointerX > canvas.getViewport().getWidth() - 50 && pointerY < canvas.getViewport().getHeight() / 2 + 20 && pointerY > canvas.getViewport().getHeight() / 2 - 20) {
                            cameraX += 10;
                            if (cameraX >= 640 - canvas.getViewport().getWidth())
                                cameraX = 640 - canvas.getViewport().getWidth();
                        }
                        // The top zone scrolls up to the world top at −320.
                        if (pointerY < 50 && pointerX < canvas.getViewport().getWidth() / 2 + 20 && pointerX > canvas.getViewport().getWidth() / 2 - 20) {
                            cameraY -= 10;
                            if (cameraY <= -320) cameraY = -320;
                        }
                        if (pointerY > canvas.getViewport().getHeight() - 50 && pointerX < canvas.getViewport().getWidth() / 2 + 20 && pointerX > canvas.getViewport().getWidth() / 2 - 20) {
                            cameraY += 10;
                            // On a 320 px tall screen the lower limit is 0, the level's starting
                            // view.
                            if (cameraY >= 320 - canvas.getViewport().getHeight())
                                cameraY = 320 - canvas.getViewport().getHeight();
                        }

                        // The keys give the same 10 px steps and limits as the pointer zones: bit
                        // 4 down, 2 left, 8 right and 1 up.
                        if ((input.keyBits & 4) != 0) {
                            cameraY += 10;
                            if (cameraY >= 320 - canvas.getViewport().getHeight())
                                cameraY = 320 - canvas.getViewport().getHeight();
                        }
                        if ((input.keyBits & 2) != 0) {
                            cameraX -= 10;
                            if (cameraX <= 0) cameraX = 0;
                        }
                        if ((input.keyBits & 8) != 0) {
                            cameraX += 10;
                            if (cameraX >= 640 - canvas.getViewport().getWidth())
                                cameraX = 640 - canvas.getViewport().getWidth();
                        }
                        if ((input.keyBits & 1) != 0) {
                            cameraY -= 10;
                            if (cameraY <= -320) cameraY = -320;
                        }

                        // Leaving drag mode restores the key mappings and hands the camera back to
                        // following ballMarker.
                        if ((input.keyBits & 32) != 0) {
                            dragging = false;
                            canStartDrag = true;

                            menuBarLeftEnd.visible = true;
                            menuBarLeftStart.visible = true;
                            menuBarMiddle.visible = false;
                            arrowDown.visible = false;
                            arrowLeft.visible = false;
                            arrowRight.visible = false;
                            arrowUp.visible = false;

                            firstDrag = true;

                            canvas.getKeys().setKeyMapping(1, (byte) 1);
                            canvas.getKeys().setKeyMapping(4, (byte) 1);

                            camera.setView(canvas.getViewport().getWidth(), canvas.getViewport().getHeight(),
                                (short) 0, (short) -320, (short) 640, (short) 640,
                                (short) (canvas.getViewport().getWidth() / 4),
                                (short) (canvas.getViewport().getHeight() / 4),
                                (short) (canvas.getViewport().getWidth() / 2),
                                (short) (canvas.getViewport().getHeight() / 2),
                                262144, (byte) 2, ballMarker, true);
                        }
                    } else {
                        // A shot is counted only while the ball is at rest, so it is counted once
                        // per throw rather than on every frame the key is held.
                        if ((input.keyBits & 16) != 0 && physics.getVelY() == 0.0F && physics.getVelX() == 0.0F) {
                            // Xử lý số lượt bắn
                            if (tensDigit == 9 && onesDigit == 9) {
                                Strings.turnLabels[GameScene.variant][5] = '*';
                                Strings.turnLabels[GameScene.variant][6] = '*';
                            } else {
                                onesDigit++;
                            }

                            // Carry into the tens digit. For example, 09 becomes 10.
                            if (onesDigit == 10) {
                                onesDigit = 0;
                                tensDigit++;
                            }

                            // Characters 5 and 6 of the turn label hold the shots used. Adding 48
                            // turns a digit into its character, since 48 is '0'.
                            Strings.turnLabels[GameScene.variant][5] = (char) (tensDigit + 48);
                            Strings.turnLabels[GameScene.variant][6] = (char) (onesDigit + 48);
                        }

                        // The projectile receives the raw key bits on every frame that is neither
                        // in a prompt nor in drag mode.
                        physics.step(input.keyBits);
                    }
                }

                // Reset vị trí bóng về đầu nếu bóng dừng lại ở màn hình chính
                if (phase == 1 && physics.getVelX() == 0.0F && physics.getVelY() == 0.0F) {
                    physics.setPosition(levelData.startX, levelData.startY);
                }
            }

            canvas.getViewport().update(true, -1, timeDelta);
            canvas.getStage().render();
            canvas.getViewport().flush();
        }
    }

    /**
     * The flag lives on the menu scene class, so an exit chosen there is reported through this
     * scene.
     */
    public final boolean isExitRequested() {
        return GameScene.exitRequested;
    }

    /**
     * For each tile except the one being rolled on, a cross-shaped overlap test of the ball centre
     * picks a face handler by direction of travel. If the cross misses, four corner-circle tests
     * are tried instead. Afterwards an ongoing roll is ended if the ball has left its tile or
     * nearly stopped.
     */
    private void updateCollisions() {
        for (loopIndex = 0; loopIndex < levelData.spriteCount; ++loopIndex) {
            if (loopIndex != lastBounceIndex) {
                // The cross is the tile rectangle stretched by the radius on one axis at a time,
                // so corner areas are left to the circle tests. For example, with a tile spanning
                // x 100 to 200 and y 200 to 210 and radius 22, a centre at (150, 180) hits because
                // 180 ≥ 178.
                if (centerX >= levelData.tileX[loopIndex] && centerX <= levelData.tileX[loopIndex] + levelData.offsetX[loopIndex] && centerY >= levelData.tileY[loopIndex] - ballRadius && centerY <= levelData.tileY[loopIndex] + levelData.offsetY[loopIndex] + ballRadius || centerY >= levelData.tileY[loopIndex] && centerY <= levelData.tileY[loopIndex] + levelData.offsetY[loopIndex] && centerX >= levelData.tileX[loopIndex] - ballRadius && centerX <= levelData.tileX[loopIndex] + levelData.offsetX[loopIndex] + ballRadius) {
                    // Moving right and up. One sum pairs the horizontal gap from the previous
                    // position to the left face with this frame's vertical step. The other pairs
                    // the horizontal step with the vertical gap to the bottom face. If the first
                    // is not larger, the left face was hit. Otherwise the bottom face was.
                    if (physics.getVelX() > 0.0F && physics.getVelY() <= 0.0F) {
                        if ((levelData.tileX[loopIndex] - ballWidth - (posX - stepX)) * (levelData.tileX[loopIndex] - ballWidth - (posX - stepX)) + stepY * stepY <= stepX * stepX + (levelData.tileY[loopIndex] + levelData.offsetY[loopIndex] - (posY - stepY)) * (levelData.tileY[loopIndex] + levelData.offsetY[loopIndex] - (posY - stepY))) {

                            // During a roll, a side hit recomputes friction from the working
                            // horizontal velocity.
                            if (bouncing == 1) {
                                physics.setAcceleration(-(velocityX / 5.0F), 0.0F);
                            }

                            if (bouncing != 1) {
                                // Outside a roll, no tile is skipped on the next frame.
                                lastBounceIndex = levelData.spriteCount + 1;
                            }

                            // The ball is snapped against the left face, 44 px left of it, and
                            // only its horizontal speed is reversed.
                            posX = levelData.tileX[loopIndex] - ballWidth;
                            velocityX = -physics.getVelX();
                            velocityY = physics.getVelY();
                        } else {

                            // The ball is placed just below the tile and only its vertical speed
                            // is reversed.
                            posY = levelData.tileY[loopIndex] + levelData.offsetY[loopIndex];
                            velocityX = physics.getVelX();
                            velocityY = -physics.getVelY();
                        }
                    }

                    // Mirror of the case above for leftward motion, using the tile's right face.
                    if (physics.getVelX() < 0.0F && physics.getVelY() <= 0.0F) {
                        if ((levelData.tileX[loopIndex] + levelData.offsetX[loopIndex] - (posX - stepX)) * (levelData.tileX[loopIndex] + levelData.offsetX[loopIndex] - (posX - stepX)) + stepY * stepY <= stepX * stepX + (levelData.tileY[loopIndex] + levelData.offsetY[loopIndex] - (posY - stepY)) * (levelData.tileY[loopIndex] + levelData.offsetY[loopIndex] - (posY - stepY))) {

                            if (bouncing == 1) {
                                physics.setAcceleration(-(velocityX / 5.0F), 0.0F);
                            }

                            if (bouncing != 1) {
                                lastBounceIndex = levelData.spriteCount + 1;
                            }

                            posX = levelData.tileX[loopIndex] + levelData.offsetX[loopIndex];
                            velocityX = -physics.getVelX();
                            velocityY = physics.getVelY();
                        } else {

                            posY = levelData.tileY[loopIndex] + levelData.offsetY[loopIndex];
                            velocityX = physics.getVelX();
                            velocityY = -physics.getVelY();
                        }
                    }

                    // Moving right and down. The top face is measured to tileY − ballHeight, where
                    // the ball's top-left would rest. What happens next depends on the tile's
                    // tileType.
                    if (physics.getVelX() > 0.0F && physics.getVelY() >= 0.0F) {
                        if ((levelData.tileX[loopIndex] - ballWidth - (posX - stepX)) * (levelData.tileX[loopIndex] - ballWidth - (posX - stepX)) + stepY * stepY <= stepX * stepX + (levelData.tileY[loopIndex] - ballHeight - (posY - stepY)) * (levelData.tileY[loopIndex] - ballHeight - (posY - stepY))) {

                            if (bouncing == 1) {
                                physics.setAcceleration(-(velocityX / 5.0F), 0.0F);
                            }

                            if (bouncing != 1) {
                                lastBounceIndex = levelData.spriteCount + 1;
                            }

                            // A side hit while falling snaps to the left face like the upward
                            // case.
                            posX = levelData.tileX[loopIndex] - ballWidth;
                            velocityX = -physics.getVelX();
                            velocityY = physics.getVelY();
                        } else if (levelData.tileType[loopIndex] == 0) {

                            // tileType 0 stops the ball dead, removes its acceleration and ends the
                            // combo.
                            posX = physics.getPosX();
                            posY = levelData.tileY[loopIndex] - ballHeight;
                            velocityX = 0.0F;
                            velocityY = 0.0F;
                            physics.setAcceleration(0.0F, 0.0F);
                            comboCount = 0;
                        } else {

                            // Any other tileType starts rolling. Vertical speed is cleared, and
                            // horizontal acceleration is set to a fifth of the speed against the
                            // motion, e.g. velocityX 100 gives −20 px/s². The tile is then
                            // excluded from collisions while the ball rolls on it.
                            posX = physics.getPosX();
                            posY = levelData.tileY[loopIndex] - ballHeight;
                            velocityY = 0.0F;
                            physics.setAcceleration(-(velocityX / 5.0F), 0.0F);
                            bouncing = 1;
                            lastBounceIndex = loopIndex;
                        }
                    }

                    // Mirror of the falling case for leftward motion, using the right face.
                    if (physics.getVelX() < 0.0F && physics.getVelY() >= 0.0F) {
                        if ((levelData.tileX[loopIndex] + levelData.offsetX[loopIndex] - (posX - stepX)) * (levelData.tileX[loopIndex] + levelData.offsetX[loopIndex] - (posX - stepX)) + stepY * stepY <= stepX * stepX + (levelData.tileY[loopIndex] - ballHeight - (posY - stepY)) * (levelData.tileY[loopIndex] - ballHeight - (posY - stepY))) {

                            if (bouncing == 1) {
                                physics.setAcceleration(-(velocityX / 5.0F), 0.0F);
                            }

                            if (bouncing != 1) {
                                lastBounceIndex = levelData.spriteCount + 1;
                            }

                            posX = levelData.tileX[loopIndex] + levelData.offsetX[loopIndex];
                            velocityX = -physics.getVelX();
                            velocityY = physics.getVelY();
                        } else if (levelData.tileType[loopIndex] == 0) {

                            posX = physics.getPosX();
                            posY = levelData.tileY[loopIndex] - ballHeight;
                            velocityX = 0.0F;
                            velocityY = 0.0F;
                            physics.setAcceleration(0.0F, 0.0F);
                            comboCount = 0;
                        } else {

                            posX = physics.getPosX();
                            posY = levelData.tileY[loopIndex] - ballHeight;
                            velocityY = 0.0F;
                            physics.setAcceleration(-(velocityX / 5.0F), 0.0F);
                            bouncing = 1;
                            lastBounceIndex = loopIndex;
                        }
                    }

                    // Any face contact lets the last snowman bounce the ball again.
                    lastHitIndex = -1;
                } else {
                    // The top-left corner lies within the radius of the centre.
                    if ((levelData.tileX[loopIndex] - centerX) * (levelData.tileX[loopIndex] - centerX) + (levelData.tileY[loopIndex] - centerY) * (levelData.tileY[loopIndex] - centerY) < ballRadius * ballRadius) {
                        // predictTrajectory first backs the ball out of this tile, reading the
                        // tile index from loopIndex.
                        predictTrajectory();
                        // A centre more than the diagonal radius above the corner counts as
                        // landing on it. Vertical motion stops and the ball is sent left. For
                        // example, with a tile top of 200 and radius 22, a centre at y 180 is
                        // above 184.45 and takes this branch.
                        if (centerY < levelData.tileY[loopIndex] - ballRadiusDiagonal) {
                            velocityY = 0.0F;
                            velocityX = -Math.abs(physics.getVelX());
                        } else {
                            velocityX = -Math.abs(physics.getVelX());
                            if (bouncing == 1) {
                                physics.setAcceleration(-(velocityX / 5.0F), 0.0F);
                            }
                        }

                        // The tile is skipped from here on, so the ball is not pushed from the
                        // same corner twice.
                        lastBounceIndex = loopIndex;
                        lastHitIndex = -1;
                    }

                    // Bottom-left corner: tileY − centerY + offsetY is the vertical gap to the
                    // tile's bottom edge.
                    if ((levelData.tileX[loopIndex] - centerX) * (levelData.tileX[loopIndex] - centerX) + (levelData.tileY[loopIndex] - centerY + levelData.offsetY[loopIndex]) * (levelData.tileY[loopIndex] - centerY + levelData.offsetY[loopIndex]) < ballRadius * ballRadius) {
                        predictTrajectory();
                        // A centre well below the corner reverses vertical speed. Otherwise the
                        // ball is pushed left.
                        if (centerY > levelData.tileY[loopIndex] + levelData.offsetY[loopIndex] + ballRadiusDiagonal) {
                            velocityY = -physics.getVelY();
                        } else {
                            velocityX = -Math.abs(physics.getVelX());
                            if (bouncing == 1) {
                                physics.setAcceleration(-(velocityX / 5.0F), 0.0F);
                            }
                        }

                        lastBounceIndex = loopIndex;
                        lastHitIndex = -1;
                    }

                    // Top-right corner, handled like the top-left one but pushing the ball right.
                    if ((levelData.tileX[loopIndex] + levelData.offsetX[loopIndex] - centerX) * (levelData.tileX[loopIndex] + levelData.offsetX[loopIndex] - centerX) + (levelData.tileY[loopIndex] - centerY) * (levelData.tileY[loopIndex] - centerY) < ballRadius * ballRadius) {
                        predictTrajectory();
                        if (centerY < levelData.tileY[loopIndex] - ballRadiusDiagonal) {
                            velocityY = 0.0F;
                            velocityX = Math.abs(physics.getVelX());
                        } else {
                            velocityX = Math.abs(physics.getVelX());
                            if (bouncing == 1) {
                                physics.setAcceleration(-(velocityX / 5.0F), 0.0F);
                            }
                        }

                        lastBounceIndex = loopIndex;
                        lastHitIndex = -1;
                    }

                    // Bottom-right corner, mirror of the bottom-left one.
                    if ((levelData.tileX[loopIndex] + levelData.offsetX[loopIndex] - centerX) * (levelData.tileX[loopIndex] + levelData.offsetX[loopIndex] - centerX) + (levelData.tileY[loopIndex] - centerY + levelData.offsetY[loopIndex]) * (levelData.tileY[loopIndex] - centerY + levelData.offsetY[loopIndex]) < ballRadius * ballRadius) {
                        predictTrajectory();
                        if (centerY > levelData.tileY[loopIndex] + levelData.offsetY[loopIndex] + ballRadiusDiagonal) {
                            velocityY = -physics.getVelY();
                        } else {
                            velocityX = Math.abs(physics.getVelX());
                            if (bouncing == 1) {
                                physics.setAcceleration(-(velocityX / 5.0F), 0.0F);
                            }
                        }

                        lastBounceIndex = loopIndex;
                        lastHitIndex = -1;
                    }
                }
            }
        }

        // A roll ends in one of two ways. If the ball has passed either end of its tile while
        // moving that way, the acceleration becomes (0, 40) again. If its horizontal speed drops
        // inside ±15 px/s, it stops and the combo ends. For example, velX 12 stops it.
        if (bouncing == 1) {
            if (centerX < levelData.tileX[lastBounceIndex] && physics.getVelX() <= 0.0F || centerX > levelData.tileX[lastBounceIndex] + levelData.offsetX[lastBounceIndex] && physics.getVelX() > 0.0F) {
                physics.setAcceleration(0.0F, 40.0F);
                bouncing = 0;
            } else if (physics.getVelX() < 15.0F && physics.getVelX() > -15.0F) {
                physics.setAcceleration(0.0F, 0.0F);
                velocityX = 0.0F;
                velocityY = 0.0F;
                bouncing = 0;
                comboCount = 0;
            }
        }

    }

    /**
     * Works on physics directly, after the write-back. It picks the facing animation, clamps
     * against the ground, ceiling and side walls, scores gifts, and toggles between the moving
     * sprite and the resting marker with its aim dots.
     */
    private void updatePhysics() {
        if (physics.getVelX() >= 0.0F) {
            // Facing follows the sign of the horizontal speed, and zero counts as rightward.
            playerSprites.setAnimation(1, 14, 21, 50, 0);
        } else {
            playerSprites.setAnimation(3, 14, 21, 50, 0);
        }

        float px;
        // The ground is at y 303, so the ball's top-left is clamped to 259. A fall faster than 8
        // px/s bounces back at a third of the speed, so vy 30 becomes −10. A slower fall stops the
        // ball completely.
        if (physics.getPosY() >= 303 - ballHeight) {
            physics.setPosition(physics.getPosX(), 303 - ballHeight);
            if (physics.getVelY() > 8.0F) {
                physics.setVelocity(physics.getVelX(), -physics.getVelY() / 3.0F);
            } else {
                physics.setAcceleration(0.0F, 0.0F);
                physics.setVelocity(0.0F, 0.0F);
                comboCount = 0;
            }

            // The combo ends on every ground contact, bounce or stop.
            comboCount = 0;
            if (bouncing != 1) {
                lastBounceIndex = levelData.spriteCount + 1;
            }

            lastHitIndex = -1;
        }

        // The ceiling is at −320, the top of the world. Vertical speed is mirrored and the ball is
        // placed on the edge.
        if (physics.getPosY() < -320.0F) {
            physics.setVelocity(physics.getVelX(), -physics.getVelY());
            physics.setPosition(physics.getPosX(), -320.0F);
            if (bouncing != 1) {
                lastBounceIndex = levelData.spriteCount + 1;
            }

            lastHitIndex = -1;
        }

        // The right wall is at 640 − 44 = 596. The horizontal acceleration is reversed and the
        // speed becomes a third, pointing left, so vx 90 becomes −30.
        if (physics.getPosX() > 640 - ballWidth) {
            physics.setAcceleration(-physics.getAccelX(), physics.getAccelY());
            px = -Math.abs(physics.getVelX() / 3.0F);
            physics.setVelocity(px, physics.getVelY());
            physics.setPosition(640 - ballWidth, physics.getPosY());
            if (bouncing != 1) {
                lastBounceIndex = levelData.spriteCount + 1;
            }

            lastHitIndex = -1;
        }

        // Mirror of the right wall at x 0, sending the ball right at a third of its speed.
        if (physics.getPosX() < 0.0F) {
            physics.setAcceleration(-physics.getAccelX(), physics.getAccelY());
            px = Math.abs(physics.getVelX() / 3.0F);
            physics.setVelocity(px, physics.getVelY());
            physics.setPosition(0.0F, physics.getPosY());
            if (bouncing != 1) {
                lastBounceIndex = levelData.spriteCount + 1;
            }

            lastHitIndex = -1;
        }

        for (loopIndex = 0; loopIndex < levelData.giftCount; ++loopIndex) {
            // The ball's 44×44 box is tested against a gift box of size giftSize at (giftX,
            // giftY); the x test uses ballHeight. Only visible targets count, so each target is
            // collected once.
            if (physics.getPosX() + ballHeight > levelData.giftX[loopIndex] && physics.getPosY() > levelData.giftY[loopIndex] - ballHeight && physics.getPosY() < levelData.giftY[loopIndex] + levelData.giftSize && physics.getPosX() < levelData.giftX[loopIndex] + levelData.giftSize && targetSprites[loopIndex].visible) {
                targetEffects[loopIndex].visible = true;
                // The burst effect plays at the gift before the gift sprite is hidden.
                targetEffects[loopIndex].setAnimation(21, 0, 5, 100, 6);
                targetSprites[loopIndex].visible = false;

                ++giftsCollected;
                // Combo scoring: gifts 1 to 4 of a combo give 1 point each, 5 to 7 give 2, and 8
                // or more give 3. Eight gifts in one combo give 4 + 6 + 3 = 13.
                ++comboCount;
                if (comboCount >= 8) {
                    score += 3;
                    if (comboCount == 8) {
                        hitEffectB.visible = true;
                        hitEffectB.setPosition((short) (levelData.giftX[loopIndex] - 29), (short) (levelData.giftY[loopIndex] - 29));
                        hitEffectB.setAnimation(5, 0, 6, 200, 6);
                    }
                } else if (comboCount >= 5) {
                    // Effects start only on reaching exactly 5 or 8, not on every later gift.
                    if (comboCount == 5) {
                        hitEffectA.visible = true;
                        hitEffectA.setPosition((short) (levelData.giftX[loopIndex] - 29), (short) (levelData.giftY[loopIndex] - 29));
                        hitEffectA.setAnimation(5, 7, 13, 200, 6);
                    }

                    score += 2;
                } else {
                    ++score;
                }

                // Splits score into three digits for 0 to 999. For example, 123 gives 1, 2, 3 and
                // 47 gives 0, 4, 7.
                if (score >= 100) {
                    hundreds = score / 100;
                    tens = score % 100 / 10;
                    ones = score % 10;
                } else if (score >= 10) {
                    hundreds = 0;
                    tens = score / 10;
                    ones = score - tens * 10;
                } else {
                    tens = 0;
                    hundreds = 0;
                    ones = score;
                }

                // Characters 7 to 9 of the score label are rewritten in place. The label holds
                // this array, so the next render shows the new score.
                Strings.pointDisplay[GameScene.variant][7] = (char) (hundreds + 48);
                Strings.pointDisplay[GameScene.variant][8] = (char) (tens + 48);
                Strings.pointDisplay[GameScene.variant][9] = (char) (ones + 48);
            }
        }

        if (hitEffectA.isFinished()) {
            hitEffectA.visible = false;
        }

        if (hitEffectB.isFinished()) {
            hitEffectB.visible = false;
        }

        // At rest the still marker and the aim dots replace the moving sprite.
        if (physics.getVelX() == 0.0F && physics.getVelY() == 0.0F) {
            ballMarker.visible = true;
            playerSprites.visible = false;

            for (loopIndex = 0; loopIndex < 6; ++loopIndex) {
                trailDots[loopIndex].visible = true;
            }

            // The first dot sits on the ball's edge along the aim angle, shifted by 2.5 px on each
            // axis. At the starting angle −1.56, nearly straight up, that is about centreX − 2.3,
            // centreY − 24.5.
            spriteX = (short) (int) (centerX + ballRadius * Math.cos(physics.angle) - 2.5);
            spriteY = (short) (int) (centerY + (ballRadius * Math.sin(physics.angle) - 2.5));
            trailDots[0].setPosition(spriteX, spriteY);
            // Each following dot is dotSpacing further along the angle, so the six dots lie 0, 11,
            // 22, 33, 44 and 55 px beyond the first.
            trailDots[1].setPosition((short) (int) (spriteX + dotSpacing * Math.cos(physics.angle)), (short) (int) (spriteY + dotSpacing * Math.sin(physics.angle)));
            trailDots[2].setPosition((short) (int) (spriteX + (dotSpacing << 1) * Math.cos(physics.angle)), (short) (int) (spriteY + (dotSpacing << 1) * Math.sin(physics.angle)));
            trailDots[3].setPosition((short) (int) (spriteX + dotSpacing * 3 * Math.cos(physics.angle)), (short) (int) (spriteY + dotSpacing * 3 * Math.sin(physics.angle)));
            trailDots[4].setPosition((short) (int) (spriteX + (dotSpacing << 2) * Math.cos(physics.angle)), (short) (int) (spriteY + (dotSpacing << 2) * Math.sin(physics.angle)));
            trailDots[5].setPosition((short) (int) (spriteX + dotSpacing * 5 * Math.cos(physics.angle)), (short) (int) (spriteY + dotSpacing * 5 * Math.sin(physics.angle)));
            // Every 5 points of power show one more dot, and the first dot always shows. Power 40,
            // the default, shows all six, while power 27 shows only dots 0 to 2.
            if (physics.power < 40) {
                trailDots[5].visible = false;
            } else {
                trailDots[5].visible = true;
            }

            if (physics.power < 35) {
                trailDots[4].visible = false;
            } else {
                trailDots[4].visible = true;
            }

            if (physics.power < 30) {
                trailDots[3].visible = false;
            } else {
                trailDots[3].visible = true;
            }

            if (physics.power < 25) {
                trailDots[2].visible = false;
            } else {
                trailDots[2].visible = true;
            }

            if (physics.power < 20) {
                trailDots[1].visible = false;
            } else {
                trailDots[1].visible = true;
            }

            // A resting ball skips no tile, so every tile is checked again on the next throw.
            lastBounceIndex = levelData.spriteCount + 1;
        } else {
            for (loopIndex = 0; loopIndex < 6; ++loopIndex) {
                trailDots[loopIndex].visible = false;
            }

            playerSprites.visible = true;
            ballMarker.visible = false;
        }

    }

    /**
     * Builds the level only when levelLoadFlag is 1. It resets counters and labels, loads the
     * level file, creates the projectile, all sprites, layers and camera, then clears the flag. On
     * every other call it does nothing.
     */
    private void loadLevel() {
        if (levelLoadFlag == 1) {
            canvas.getKeys().sleep(50L);
            menuScreen = null;
            // The menu and the old stage contents are dropped before the new level's images are
            // loaded.
            canvas.getStage().clear();
            Runtime.getRuntime().gc();
            backLayer = new Layer();
            midLayer = new Layer();
            frontLayer = new Layer();
            camera = new Camera();
            giftsCollected = 0;
            bouncing = 0;
            score = 0;
            ones = 0;
            tens = 0;
            hundreds = 0;
            // Both locals refer to the same array as Strings.pointDisplay[variant], so the three
            // writes reset score digits 7 to 9 of one label to '0'.
            char[] pointChars = Strings.pointDisplay[GameScene.variant];
            char[] pointCharsCopy = Strings.pointDisplay[GameScene.variant];
            Strings.pointDisplay[GameScene.variant][9] = '0';
            pointCharsCopy[8] = '0';
            pointChars[7] = '0';
            tensDigit = 0;
            onesDigit = 0;
            // Level index n loads data file n + 1. Any other index loads nothing and leaves the
            // previous data in place.
            switch (currentLevel) {
                case 0:
                    levelData.load("/data_level1.txt");
                    break;
                case 1:
                    levelData.load("/data_level2.txt");
                    break;
                case 2:
                    levelData.load("/data_level3.txt");
                    break;
                case 3:
                    levelData.load("/data_level4.txt");
                    break;
                case 4:
                    levelData.load("/data_level5.txt");
                    break;
                case 5:
                    levelData.load("/data_level6.txt");
                    break;
                case 6:
                    levelData.load("/data_level7.txt");
                    break;
                case 7:
                    levelData.load("/data_level8.txt");
                    break;
                case 8:
                    levelData.load("/data_level9.txt");
                    break;
                case 9:
                    levelData.load("/data_level10.txt");
                    break;
                case 10:
                    levelData.load("/data_level11.txt");
                    break;
                case 11:
                    levelData.load("/data_level12.txt");
                    break;
                case 12:
                    levelData.load("/data_level13.txt");
                    break;
                case 13:
                    levelData.load("/data_level14.txt");
                    break;
                case 14:
                    levelData.load("/data_level15.txt");
                    break;
                case 15:
                    levelData.load("/data_level16.txt");
                    break;
                case 16:
                    levelData.load("/data_level17.txt");
                    break;
                case 17:
                    levelData.load("/data_level18.txt");
                    break;
                case 18:
                    levelData.load("/data_level19.txt");
                    break;
                case 19:
                    levelData.load("/data_level20.txt");
                    break;
                default:
                    break;
            }

            // highestLevel holds the highest level index loaded so far and is saved as soon as it
            // rises.
            if (currentLevel > SaveData.highestLevel) {
                SaveData.highestLevel = (short) currentLevel;
                scoreStore.save();
            }

            // The shot limit is shown in chars 8 and 9 of the turn label; a limit of 15
            // gives '1' and '5'. Only two digits fit, so the limit must stay below 100.
            int limitTens = levelData.shotLimit / 10;

            // The shots-used digits start at 00 for each level.
            Strings.turnLabels[GameScene.variant][5] = (char) (tensDigit + 48);
            Strings.turnLabels[GameScene.variant][6] = (char) (onesDigit + 48);
            Strings.turnLabels[GameScene.variant][8] = (char) (limitTens + 48);
            Strings.turnLabels[GameScene.variant][9] = (char) (levelData.shotLimit - limitTens * 10 + 48);
            // A fresh projectile starts at the level's start point with zero velocity. The aim
            // defaults are set near the end of this method.
            physics = new Projectile();
            physics.setPosition(levelData.startX, levelData.startY);
            physics.setVelocity(0.0F, 0.0F);
            try {
                // Keeps the IOException handler reachable for the compiler
                if (0 != 0) {
                    throw new IOException();
                }

                // Three tile images, picked further down by each tile's spriteIndex and tileType.
                Bitmap ropeTop = canvas.getViewport().loadImage("/keo_dinh.png");
                Bitmap ropeRound = canvas.getViewport().loadImage("/keo_tron.png");
                Bitmap ropeRoundDoc = canvas.getViewport().loadImage("/keo_tron_doc.png");
                // Gift images come from a strip of 26×26 frames. The gifts use them in turn.
                Bitmap[] itemFrames = canvas.getViewport().loadImages("/item.png", (short) 26, (short) 26);
                itemSprites = new AnimSprite(itemFrames); // Animated items

                Bitmap[] starEffectFrames = canvas.getViewport().loadImages("/ngoi_sao_no_nhieu_mau.png", (short) 80, (short) 80); // Star burst effect
                Bitmap[] splashFrames = canvas.getViewport().loadImages("/choang.png", (short) 30, (short) 18);
                Bitmap[] snowmanFrames = canvas.getViewport().loadImages("/nguoi_tuyet.png", (short) 50, (short) 50); // Snowman sprites

                // Load menu bar sprites
                AnimSprite menuBar = new AnimSprite(canvas.getViewport().loadImages("/menu_duoi.png", (short) 49, (short) 17));
                if (GameScene.variant == 1) {
                    menuBarLeftStart = new Sprite(menuBar.getFrames()[0]);
                    menuBarRight = new Sprite(menuBar.getFrames()[1]);
                    menuBarCenter = new Sprite(menuBar.getFrames()[2]);
                    menuBarMiddle = new Sprite(menuBar.getFrames()[3]);
                    menuBarLeft = new Sprite(menuBar.getFrames()[4]);
                    menuBarLeftEnd = new Sprite(menuBar.getFrames()[5]);
                } else {
                    menuBarLeftStart = new Sprite(menuBar.getFrames()[6]);
                    menuBarRight = new Sprite(menuBar.getFrames()[7]);
                    menuBarCenter = new Sprite(menuBar.getFrames()[8]);
                    menuBarMiddle = new Sprite(menuBar.getFrames()[9]);
                    menuBarLeft = new Sprite(menuBar.getFrames()[10]);
                    menuBarLeftEnd = new Sprite(menuBar.getFrames()[11]);
                }

                // Set positions of menu bar sprites
                menuBarLeftStart.setPosition((short) 0, (short) (canvas.getViewport().getHeight() - menuBarLeftStart.getHeight()));
                menuBarRight.setPosition((short) (canvas.getViewport().getWidth() - menuBarRight.getWidth()), (short) (canvas.getViewport().getHeight() - menuBarRight.getHeight()));
                menuBarCenter.setPosition((short) 0, (short) (canvas.getViewport().getHeight() - menuBarLeftStart.getHeight()));
                menuBarMiddle.setPosition((short) 0, (short) (canvas.getViewport().getHeight() - menuBarLeftStart.getHeight()));
                menuBarLeft.setPosition((short) (canvas.getViewport().getWidth() - menuBarLeft.getWidth()), (short) (canvas.getViewport().getHeight() - menuBarLeft.getHeight()));
                menuBarLeftEnd.setPosition((short) (canvas.getViewport().getWidth() - menuBarLeftEnd.getWidth()), (short) (canvas.getViewport().getHeight() - menuBarLeftEnd.getHeight()));

                // Add menu bar sprites to stage
                Nodes.add(menuBarLeftStart, canvas.getStage().getLayer(3));
                Nodes.add(menuBarRight, canvas.getStage().getLayer(3));
                Nodes.add(menuBarCenter, canvas.getStage().getLayer(3));
                Nodes.add(menuBarMiddle, canvas.getStage().getLayer(3));
                Nodes.add(menuBarLeft, canvas.getStage().getLayer(3));
                Nodes.add(menuBarLeftEnd, canvas.getStage().getLayer(3));

                // Normal play shows only the two corner pieces. The other four are shown by the
                // quit prompt, drag mode or retry prompt.
                menuBarLeftStart.visible = true;
                menuBarRight.visible = false;
                menuBarCenter.visible = false;
                menuBarMiddle.visible = false;
                menuBarLeft.visible = false;
                menuBarLeftEnd.visible = true;

                // Load player images
                Bitmap[] playerFrames = canvas.getViewport().loadImages("/nhan_vat2.png", (short) 44, (short) 44);
                // The 22-frame table for the moving ball. After the two loops, 0 to 6 come from
                // the sheet and 7 to 14 are transformed copies of sheet frames 0 to 7. Then 14 is
                // replaced by the copy in 7, 15 takes sheet frame 7, and 16 to 21 are transformed
                // copies of 14 and 15 in pairs.
                Bitmap[] allPlayerFrames = new Bitmap[22];

                // Copy base player frames
                for (int i1 = 0; i1 <= 7; ++i1) {
                    allPlayerFrames[i1] = playerFrames[i1];
                }
                // Generate transformed copies of the player frames
                for (int i1 = 7; i1 <= 14; ++i1) {
                    allPlayerFrames[i1] = canvas.getViewport().transformImage(playerFrames[i1 - 7], (short) 0, (short) 0, (short) 44, (short) 44, 0, (byte) 1);
                }
                allPlayerFrames[14] = allPlayerFrames[7];
                allPlayerFrames[15] = playerFrames[7];
                // Rotated copies for special frames
                allPlayerFrames[16] = canvas.getViewport().transformImage(allPlayerFrames[14], (short) 0, (short) 0, (short) 44, (short) 44, -5898240, (byte) 0);
                allPlayerFrames[17] = canvas.getViewport().transformImage(allPlayerFrames[15], (short) 0, (short) 0, (short) 44, (short) 44, -5898240, (byte) 0);
                allPlayerFrames[18] = canvas.getViewport().transformImage(allPlayerFrames[14], (short) 0, (short) 0, (short) 44, (short) 44, 11796480, (byte) 0);
                allPlayerFrames[19] = canvas.getViewport().transformImage(allPlayerFrames[15], (short) 0, (short) 0, (short) 44, (short) 44, 11796480, (byte) 0);
                allPlayerFrames[20] = canvas.getViewport().transformImage(allPlayerFrames[14], (short) 0, (short) 0, (short) 44, (short) 44, 5898240, (byte) 0);
                allPlayerFrames[21] = canvas.getViewport().transformImage(allPlayerFrames[15], (short) 0, (short) 0, (short) 44, (short) 44, 5898240, (byte) 0);

                // Load other sprites: sleds, snow, bubbles, background
                Bitmap sledFrontImage = canvas.getViewport().loadImage("/xe_truot_truoc.png");
                Bitmap sledBackImage = canvas.getViewport().loadImage("/xe_truot_sau.png");
                // Snowflakes use 8×8 frames and the combo bubbles use 55×55 frames.
                snowflakeFrames = canvas.getViewport().loadImages("/tuyet_2.png", (short) 8, (short) 8);
                bubbleFrames = canvas.getViewport().loadImages("/bong_bong_so.png", (short) 55, (short) 55);

                // Draw background sky
                Bitmap skyBitmap = canvas.getViewport().loadImage("/nen_troi.png");
                // 108 tiles 6 px apart cover x 0 to 642 along y −320, the top of the world the
                // camera covers.
                for (loopIndex = 0; loopIndex < 108; ++loopIndex) {
                    skyTile = new Sprite(skyBitmap);
                    skyTile.setPosition((short) (loopIndex * 6), (short) -320);
                    Nodes.add(skyTile, backLayer);
                }

                // Optionally load menu sprite
                if (canvas.getViewport().getHeight() >= 280 && canvas.getViewport().getWidth() >= 200) {
                    Bitmap menuBitmap = canvas.getViewport().loadImage("/menu.png");
                    menuSprite = new Sprite(menuBitmap);
                    Nodes.add(menuSprite, canvas.getStage().getLayer(2));
                }

                // Panel behind messages
                panel = new ColorRect();
                panel.configure(-256, canvas.getViewport().getWidth(), (short) 60);
                panel.setPosition((short) 0, (short) ((canvas.getViewport().getHeight() - 60) / 2));
                Nodes.add(panel, canvas.getStage().getLayer(2));
                panel.visible = false;

                // Snow ground sprite
                Bitmap cloudBitmap = canvas.getViewport().loadImage("/nentuyet2.png");
                cloudSprite = new Sprite(cloudBitmap);
                cloudSprite.setPosition((short) 0, (short) 150);
                Nodes.add(cloudSprite, backLayer);

                // Aim dots
                trailDots = new ArcSprite[6];
                for (int i1 = 0; i1 < 6; i1++) {
                    trailDots[i1] = new ArcSprite();
                    trailDots[i1].configure(-65536, (short) 7, (short) 7, (short) 0, (short) 360);
                    Nodes.add(trailDots[i1], frontLayer);
                }

                // Resetting dotSpacing here makes every level start with the same dot layout.
                unusedCounter = 0;
                dotSpacing = 11;

                // Ground fill
                ColorRect horizon = new ColorRect();
                horizon.setPosition((short) 0, (short) 215);
                horizon.configure(-1, (short) 640, (short) 105);
                Nodes.add(horizon, backLayer);

                // Load background scenery
                Bitmap treeBigBitmap = canvas.getViewport().loadImage("/cay_to.png");
                bigTreeSprite = new Sprite(treeBigBitmap);
                bigTreeSprite.setPosition((short) 0, (short) 50);
                Nodes.add(bigTreeSprite, backLayer);

                Bitmap treeSmallBitmap = canvas.getViewport().loadImage("/cay_nho.png");
                smallTreeSprite = new Sprite(treeSmallBitmap);
                smallTreeSprite.setPosition((short) 250, (short) 250);
                Nodes.add(smallTreeSprite, backLayer);

                Bitmap houseBitmap = canvas.getViewport().loadImage("/nha.png");
                houseSprite = new Sprite(houseBitmap);
                houseSprite.setPosition((short) 340, (short) 80);
                Nodes.add(houseSprite, backLayer);

                // Player and arrows
                playerSprites = new AnimSprite(allPlayerFrames);
                arrowSprites = new AnimSprite(canvas.getViewport().loadImages("/mui_ten.png", (short) 11, (short) 11));
                arrowLeft = new Sprite(arrowSprites.getFrames()[3]);
                arrowRight = new Sprite(arrowSprites.getFrames()[2]);
                arrowDown = new Sprite(arrowSprites.getFrames()[0]);
                arrowUp = new Sprite(arrowSprites.getFrames()[1]);
                // The marker starts on frame 0, matching the band of the default aim angle −1.56.
                ballMarker = new Sprite(playerSprites.getFrames()[0]);
                ballMarker.setImage(playerSprites.getFrames()[0]);
                frontSled = new Sprite(sledFrontImage);
                backSled = new Sprite(sledBackImage);

                // Add arrows to stage
                Nodes.add(arrowDown, canvas.getStage().getLayer(3));
                Nodes.add(arrowLeft, canvas.getStage().getLayer(3));
                Nodes.add(arrowRight, canvas.getStage().getLayer(3));
                Nodes.add(arrowUp, canvas.getStage().getLayer(3));

                // Add player and sleds to front layer
                Nodes.add(backSled, frontLayer);
                Nodes.add(playerSprites, frontLayer);
                Nodes.add(ballMarker, frontLayer);
                Nodes.add(frontSled, frontLayer);

                // Level tiles
                levelTileSprites = new Sprite[levelData.spriteCount];
                targetSprites = new Sprite[levelData.giftCount];
                targetEffects = new AnimSprite[levelData.giftCount];

                // Place tiles in the level
                for (loopIndex = 1; loopIndex != levelData.spriteCount; ++loopIndex) {
                    if (levelData.spriteIndex[loopIndex] == 0 && levelData.tileType[loopIndex] == 0) {
                        levelTileSprites[loopIndex] = new Sprite(ropeTop);
                        // A rope made of pieceCount equal pieces: the root plus pieceCount − 1
                        // children spaced evenly along offsetX. With offsetX 120 and 4 pieces, the
                        // children sit at 30, 60 and 90.
                        for (int i1 = 0; i1 < levelData.pieceCount[loopIndex] - 1; i1++) {
                            tileSprite = new Sprite(ropeTop);
                            Nodes.add(tileSprite, levelTileSprites[loopIndex]);
                            tileSprite.setPosition((short) ((i1 + 1) * levelData.offsetX[loopIndex] / levelData.pieceCount[loopIndex]), (short) 0);
                        }
                    }
                    if (levelData.spriteIndex[loopIndex] == 0 && levelData.tileType[loopIndex] == 1) {
                        levelTileSprites[loopIndex] = new Sprite(ropeRound);
                        for (int i1 = 0; i1 < levelData.pieceCount[loopIndex] - 1; i1++) {
                            tileSprite = new Sprite(ropeRound);
                            Nodes.add(tileSprite, levelTileSprites[loopIndex]);
                            tileSprite.setPosition((short) ((i1 + 1) * levelData.offsetX[loopIndex] / levelData.pieceCount[loopIndex]), (short) 0);
                        }
                    }
                    if (levelData.spriteIndex[loopIndex] == 1 && levelData.tileType[loopIndex] == 1) {
                        levelTileSprites[loopIndex] = new Sprite(ropeRoundDoc);
                        for (int i1 = 0; i1 < levelData.pieceCount[loopIndex] - 1; i1++) {
                            tileSprite = new Sprite(ropeRoundDoc);
                            Nodes.add(tileSprite, levelTileSprites[loopIndex]);
                            // Vertical pieces are spread along offsetY the same way. For example,
                            // offsetY 90 with 3 pieces puts the children at 30 and 60.
                            tileSprite.setPosition((short) 0, (short) ((i1 + 1) * levelData.offsetY[loopIndex] / levelData.pieceCount[loopIndex]));
                        }
                    }
                    Nodes.add(levelTileSprites[loopIndex], midLayer);
                    levelTileSprites[loopIndex].setPosition((short) levelData.tileX[loopIndex], (short) levelData.tileY[loopIndex]);
                }

                // Targets and items
                loopIndex = 0;
                // Gift i uses item frame i % 14, so gift 15 looks like gift 1.
                while (loopIndex != levelData.giftCount) {
                    // Place targets according to index modulo 14
                    if (loopIndex % 14 == 0) targetSprites[loopIndex] = new Sprite(itemSprites.getFrames()[0]);
                    if (loopIndex % 14 == 1) targetSprites[loopIndex] = new Sprite(itemSprites.getFrames()[1]);
                    if (loopIndex % 14 == 2) targetSprites[loopIndex] = new Sprite(itemSprites.getFrames()[2]);
                    if (loopIndex % 14 == 3) targetSprites[loopIndex] = new Sprite(itemSprites.getFrames()[3]);
                    if (loopIndex % 14 == 4) targetSprites[loopIndex] = new Sprite(itemSprites.getFrames()[4]);
                    if (loopIndex % 14 == 5) targetSprites[loopIndex] = new Sprite(itemSprites.getFrames()[5]);
                    if (loopIndex % 14 == 6) targetSprites[loopIndex] = new Sprite(itemSprites.getFrames()[6]);
                    if (loopIndex % 14 == 7) targetSprites[loopIndex] = new Sprite(itemSprites.getFrames()[7]);
                    if (loopIndex % 14 == 8) targetSprites[loopIndex] = new Sprite(itemSprites.getFrames()[8]);
                    if (loopIndex % 14 == 9) targetSprites[loopIndex] = new Sprite(itemSprites.getFrames()[9]);
                    if (loopIndex % 14 == 10) targetSprites[loopIndex] = new Sprite(itemSprites.getFrames()[10]);
                    if (loopIndex % 14 == 11) targetSprites[loopIndex] = new Sprite(itemSprites.getFrames()[11]);
                    if (loopIndex % 14 == 12) targetSprites[loopIndex] = new Sprite(itemSprites.getFrames()[12]);
                    if (loopIndex % 14 == 13) targetSprites[loopIndex] = new Sprite(itemSprites.getFrames()[13]);
                    Nodes.add(targetSprites[loopIndex], midLayer);
                    targetSprites[loopIndex].setPosition((short) levelData.giftX[loopIndex], (short) levelData.giftY[loopIndex]);
                    ++loopIndex;
                }

                // Target effects (star/explosion)
                loopIndex = 0;
                // The 80×80 burst sits 27 px up and left of the 26 px gift. Its centre, giftX − 27
                // + 40, matches the gift's centre at giftX + 13.
                while (loopIndex != levelData.giftCount) {
                    targetEffects[loopIndex] = new AnimSprite(starEffectFrames);
                    Nodes.add(targetEffects[loopIndex], midLayer);
                    targetEffects[loopIndex].visible = false;
                    targetEffects[loopIndex].setPosition((short) (levelData.giftX[loopIndex] - 27), (short) (levelData.giftY[loopIndex] - 27));
                    ++loopIndex;
                }

                // Combo effects (bubbles)
                hitEffectA = new AnimSprite(bubbleFrames);
                hitEffectB = new AnimSprite(bubbleFrames);
                Nodes.add(hitEffectA, midLayer);
                Nodes.add(hitEffectB, midLayer);
                hitEffectA.visible = false;
                hitEffectB.visible = false;

                // Snowman sprites
                loopIndex = 0;
                // Snowmen animate at staggered periods of 3000 ms plus 1000 ms per index, so the
                // third one uses 5000 ms.
                while (loopIndex != levelData.snowmanCount) {
                    snowmanSprite = new AnimSprite(snowmanFrames);
                    Nodes.add(snowmanSprite, backLayer);
                    snowmanSprite.setPosition((short) levelData.snowmanX[loopIndex], (short) levelData.snowmanY[loopIndex]);
                    snowmanSprite.setAnimation(1, 0, 2, 3000 + 1000 * loopIndex, 0);
                    ++loopIndex;
                }

                // Bounce effect
                bounceEffect = new AnimSprite(splashFrames);
                bounceEffect.visible = false;
                Nodes.add(bounceEffect, backLayer);

                // Set initial positions of UI and characters
                skyTile.setPosition((short) 0, (short) -320);
                // Each arrow is centred on its screen edge. The 11 px size matches the strip
                // frames.
                arrowDown.setPosition((short) ((canvas.getViewport().getWidth() - 11) / 2), (short) (canvas.getViewport().getHeight() - 11));
                arrowUp.setPosition((short) ((canvas.getViewport().getWidth() - 11) / 2), (short) 0);
                arrowLeft.setPosition((short) 0, (short) ((canvas.getViewport().getHeight() - 11) / 2));
                arrowRight.setPosition((short) (canvas.getViewport().getWidth() - 11), (short) ((canvas.getViewport().getHeight() - 11) / 2));
                ballMarker.setPosition((short) (int) physics.getPosX(), (short) (int) physics.getPosY());
                playerSprites.setPosition((short) (int) physics.getPosX(), (short) (int) physics.getPosY());
                // Both sled images share one spot near the ball's resting area, and the ball
                // sprites were added between them.
                frontSled.setPosition((short) -15, (short) 247);
                backSled.setPosition((short) -15, (short) 247);

                // Two animated decorations from the same sheet, one in the front layer and one in
                // the mid layer, with periods of 1600 and 2000 ms. Only the second stays
                // referenced by ropeSprite.
                ropeSprite = new AnimSprite(canvas.getViewport().loadImages("/con_sau.png", (short) 40, (short) 49));
                Nodes.add(ropeSprite, frontLayer);
                ropeSprite.setPosition((short) 70, (short) 262);
                ropeSprite.setAnimation(1, 0, 1, 1600, 0);
                Sprite frontDecor = new Sprite(canvas.getViewport().loadImage("/day_truoc.png"));
                frontDecor.setPosition((short) 50, (short) 287);
                Nodes.add(frontDecor, frontLayer);
                ropeSprite = new AnimSprite(canvas.getViewport().loadImages("/con_sau.png", (short) 40, (short) 49));
                Nodes.add(ropeSprite, midLayer);
                ropeSprite.setPosition((short) 90, (short) 242);
                ropeSprite.setAnimation(1, 0, 1, 2000, 0);
                Sprite backDecor = new Sprite(canvas.getViewport().loadImage("/day_sau.png"));
                backDecor.setPosition((short) 35, (short) 270);
                Nodes.add(backDecor, midLayer);

                // Text labels
                byte[] centerColors = {-1, -1, 0, 0, 1};
                infoLabel = new TextLabel();
                infoLabel.configure(font, Strings.levelCompleteMessages[GameScene.variant], centerColors, 48, (short) screenWidth, (short) screenHeight, false);
                quitLabel = new TextLabel();
                quitLabel.configure(font, Strings.quitPrompts[GameScene.variant], centerColors, 48, (short) screenWidth, (short) screenHeight, false);
                gameOverLabel = new TextLabel();
                gameOverLabel.configure(font, Strings.retryPrompts[GameScene.variant], centerColors, 48, (short) screenWidth, (short) screenHeight, false);
                byte[] cornerColors = {-1, 0, 0, -1, 1};
                scoreLabel = new TextLabel();
                scoreLabel.configure(font, Strings.pointDisplay[GameScene.variant], cornerColors, 5, (short) screenWidth, (short) screenHeight, false);
                scoreLabel.setPosition((short) 5, (short) 0);
                shotsLabel = new TextLabel();
                // The turn label is right-aligned 10 px from the screen edge, using its width as
                // measured by the font.
                shotsLabel.setPosition((short) (canvas.getViewport().getWidth() - font.getStringWidth(Strings.turnLabels[GameScene.variant], 0, 10) - 10), (short) 0);
                shotsLabel.configure(font, Strings.turnLabels[GameScene.variant], cornerColors, 5, (short) screenWidth, (short) screenHeight, false);
                Nodes.add(quitLabel, canvas.getStage().getLayer(3));
                Nodes.add(gameOverLabel, canvas.getStage().getLayer(3));
                Nodes.add(shotsLabel, canvas.getStage().getLayer(3));
                Nodes.add(infoLabel, canvas.getStage().getLayer(3));
                Nodes.add(scoreLabel, canvas.getStage().getLayer(3));
                infoLabel.visible = false;
                quitLabel.visible = false;
                gameOverLabel.visible = false;
            } catch (IOException iOException) {
                iOException.printStackTrace();
            }
            // Position arrays are sized by snowflakeCount and sprite arrays by 30. Both are 30,
            // and the loops below index both with the same counter.
            snowPosA = new Rect[snowflakeCount];
            snowSpritesA = new AnimSprite[30];
            snowPosB = new Rect[snowflakeCount];
            snowSpritesB = new AnimSprite[30];
            snowPosC = new Rect[snowflakeCount];
            snowSpritesC = new AnimSprite[30];
            snowPosD = new Rect[snowflakeCount];
            snowSpritesD = new AnimSprite[30];
            for (loopIndex = 0; loopIndex < snowflakeCount; ++loopIndex) {
                snowPosA[loopIndex] = new Rect();
                snowPosB[loopIndex] = new Rect();
                snowPosC[loopIndex] = new Rect();
                snowPosD[loopIndex] = new Rect();
            }

            // Set A starts at Rand.next(160) from x 0, B from 160, C from 320 within a quarter of
            // the screen width, and D from 480. Each top is 320 minus Rand.next(640), which
            // spreads the flakes over the world's height.
            for (loopIndex = 0; loopIndex < snowflakeCount; ++loopIndex) {
                snowPosA[loopIndex].left = Rand.next(160);
                snowPosA[loopIndex].top = 320 - Rand.next(640);
                snowSpritesA[loopIndex] = new AnimSprite(snowflakeFrames);
                // Animation periods grow by 100 ms per flake, so flakes do not blink together.
                snowSpritesA[loopIndex].setAnimation(1, 0, 1, 4000 + loopIndex * 100, 0);
                Nodes.add(snowSpritesA[loopIndex], frontLayer);
                snowSpritesA[loopIndex].setPosition((short) snowPosA[loopIndex].left, (short) snowPosA[1].top);
                snowPosB[loopIndex].left = 160 + Rand.next(160);
                snowPosB[loopIndex].top = 320 - Rand.next(640);
                snowSpritesB[loopIndex] = new AnimSprite(snowflakeFrames);
                snowSpritesB[loopIndex].setAnimation(1, 0, 1, 4000 + loopIndex * 100, 0);
                Nodes.add(snowSpritesB[loopIndex], frontLayer);
                snowSpritesB[loopIndex].setPosition((short) snowPosB[loopIndex].left, (short) snowPosB[1].top);
                snowPosC[loopIndex].left = 320 + Rand.next(canvas.getViewport().getWidth() / 4);
                snowPosC[loopIndex].top = 320 - Rand.next(640);
                snowSpritesC[loopIndex] = new AnimSprite(snowflakeFrames);
                snowSpritesC[loopIndex].setAnimation(1, 0, 1, 4000 + loopIndex * 100, 0);
                Nodes.add(snowSpritesC[loopIndex], frontLayer);
                snowSpritesC[loopIndex].setPosition((short) snowPosC[loopIndex].left, (short) snowPosC[1].top);
                snowPosD[loopIndex].left = 480 + Rand.next(160);
                snowPosD[loopIndex].top = 320 - Rand.next(640);
                snowSpritesD[loopIndex] = new AnimSprite(snowflakeFrames);
                snowSpritesD[loopIndex].setAnimation(1, 0, 1, 4000 + loopIndex * 100, 0);
                Nodes.add(snowSpritesD[loopIndex], frontLayer);
                snowSpritesD[loopIndex].setPosition((short) snowPosD[loopIndex].left, (short) snowPosD[1].top);
            }

            // Each level starts out of drag mode, aiming at −1.56 with power 40, which shows all
            // six aim dots.
            arrowDown.visible = false;
            arrowLeft.visible = false;
            arrowRight.visible = false;
            arrowUp.visible = false;
            physics.angle = -1.56F;
            physics.power = 40;
            levelLoadFlag = 0;
            Runtime.getRuntime().gc();
            // The world layers go into the camera back to front, and the camera goes into stage
            // layer 0. The first offset is 320 − height, which is 0 on a 320 px screen, and the
            // view then follows ballMarker.
            Nodes.add(backLayer, camera.getLayer());
            Nodes.add(midLayer, camera.getLayer());
            Nodes.add(frontLayer, camera.getLayer());
            Nodes.add(camera, canvas.getStage().getLayer(0));
            camera.setOffset((short) 0, (short) (320 - canvas.getViewport().getHeight()));
            camera.setView(canvas.getViewport().getWidth(), canvas.getViewport().getHeight(),
                (short) 0, (short) -320, (short) 640, (short) 640,
                (short) (canvas.getViewport().getWidth() / 4),
                (short) (canvas.getViewport().getHeight() / 4),
                (short) (canvas.getViewport().getWidth() / 2),
                (short) (canvas.getViewport().getHeight() / 2),
                262144, (byte) 2, ballMarker, true);
        }
    }

    /**
     * Steps back along the reversed velocity until the ball no longer touches the current tile.
     */
    private void predictTrajectory() {
        // The probe speed is a tenth of the reversed pre-frame velocity.
        float backVelX = -physics.getVelX() / 10.0F;
        float backVelY = -physics.getVelY() / 10.0F;

        // Up to ten tries. Each starts from the position still stored in physics from before this
        // frame's move, while the vertical probe speed grows by 10 × deltaTime per try. If none
        // leaves the tile, posX and posY keep their working values.
        for (int i = 0; i < 10; ++i) {
            // Get current position
            float startX = physics.getPosX();
            float startY = physics.getPosY();

            backVelX += 0.0F * deltaTime;
            backVelY += 10.0F * deltaTime; // gravity

            // Update collision step
            stepX = velocityX * deltaTime;
            stepY = velocityY * deltaTime;

            // Predict next position
            float nextX = startX + backVelX * deltaTime;
            float nextY = startY + backVelY * deltaTime;

            // Update projectile center
            centerX = nextX + ballWidth / 2;
            centerY = nextY + ballHeight / 2;

            // Check collision with the current tile
            boolean colliding = (centerX >= levelData.tileX[loopIndex] &&
                centerX <= levelData.tileX[loopIndex] + levelData.offsetX[loopIndex] &&
                centerY >= levelData.tileY[loopIndex] - ballRadius &&
                centerY <= levelData.tileY[loopIndex] + levelData.offsetY[loopIndex] + ballRadius) ||

                (centerY >= levelData.tileY[loopIndex] &&
                    centerY <= levelData.tileY[loopIndex] + levelData.offsetY[loopIndex] &&
                    centerX >= levelData.tileX[loopIndex] - ballRadius &&
                    centerX <= levelData.tileX[loopIndex] + levelData.offsetX[loopIndex] + ballRadius) ||

                // Top-left corner collision
                ((levelData.tileX[loopIndex] - centerX) *
                    (levelData.tileX[loopIndex] - centerX) +
                    (levelData.tileY[loopIndex] - centerY) *
                        (levelData.tileY[loopIndex] - centerY) < ballRadius * ballRadius) ||

                // Bottom-left corner collision
                ((levelData.tileX[loopIndex] - centerX) *
                    (levelData.tileX[loopIndex] - centerX) +
                    (levelData.tileY[loopIndex] - centerY + levelData.offsetY[loopIndex]) *
                        (levelData.tileY[loopIndex] - centerY + levelData.offsetY[loopIndex]) < ballRadius * ballRadius) ||

                // Top-right corner collision
                ((levelData.tileX[loopIndex] + levelData.offsetX[loopIndex] - centerX) *
                    (levelData.tileX[loopIndex] + levelData.offsetX[loopIndex] - centerX) +
                    (levelData.tileY[loopIndex] - centerY) *
                        (levelData.tileY[loopIndex] - centerY) < ballRadius * ballRadius) ||

                // Bottom-right corner collision
                ((levelData.tileX[loopIndex] + levelData.offsetX[loopIndex] - centerX) *
                    (levelData.tileX[loopIndex] + levelData.offsetX[loopIndex] - centerX) +
                    (levelData.tileY[loopIndex] - centerY + levelData.offsetY[loopIndex]) *
                        (levelData.tileY[loopIndex] - centerY + levelData.offsetY[loopIndex]) < ballRadius * ballRadius);

            if (!colliding) {
                // First free position found: move the ball there
                posX = nextX;
                posY = nextY;
                // The vertical speed goes back to its pre-frame value. The caller then sets the
                // direction it needs.
                velocityY = physics.getVelY();
                return;
            }
        }
    }

    /**
     * Update the snow animations and positions for all layers
     */
    private void updateSnow() {
        // Each flake is drawn at its current position, then moved by a fresh random step. So a
        // sprite always shows the position from before this frame's drift.
        for (loopIndex = 0; loopIndex < snowflakeCount; ++loopIndex) {
            // --- Snow set A ---
            if (snowPosA[loopIndex].left < 0 || snowPosA[loopIndex].left > 640) {
                snowPosA[loopIndex].left = Rand.next(640);
                snowPosA[loopIndex].top = -320;
            }
            // Past the bottom at 320, the flake wraps to −320 at its current x.
            if (snowPosA[loopIndex].top > 320) {
                snowPosA[loopIndex].top = -320;
                snowSpritesA[loopIndex].setPosition((short) snowPosA[loopIndex].left, (short) -320);
            } else {
                snowSpritesA[loopIndex].setPosition((short) snowPosA[loopIndex].left, (short) snowPosA[loopIndex].top);
            }
            // right gets 1 minus Rand.next(3) as the horizontal step and bottom gets Rand.next(3)
            // as the vertical step, both added below.
            snowPosA[loopIndex].right = 1 - Rand.next(3);
            snowPosA[loopIndex].bottom = Rand.next(3);
            snowPosA[loopIndex].left += snowPosA[loopIndex].right;
            snowPosA[loopIndex].top += snowPosA[loopIndex].bottom;

            // --- Snow set B ---
            if (snowPosB[loopIndex].left < 0 || snowPosB[loopIndex].left > 640) {
                snowPosB[loopIndex].left = Rand.next(640);
                snowPosB[loopIndex].top = -320;
            }
            if (snowPosB[loopIndex].top > 320) {
                snowPosB[loopIndex].top = -320;
                snowSpritesB[loopIndex].setPosition((short) snowPosB[loopIndex].left, (short) -320);
            } else {
                snowSpritesB[loopIndex].setPosition((short) snowPosB[loopIndex].left, (short) snowPosB[loopIndex].top);
            }
            snowPosB[loopIndex].right = 1 - Rand.next(3);
            snowPosB[loopIndex].bottom = Rand.next(3);
            snowPosB[loopIndex].left += snowPosB[loopIndex].right;
            snowPosB[loopIndex].top += snowPosB[loopIndex].bottom;

            // --- Snow set C ---
            if (snowPosC[loopIndex].left < 0 || snowPosC[loopIndex].left > 640) {
                snowPosC[loopIndex].left = Rand.next(640);
                snowPosC[loopIndex].top = -320;
            }
            if (snowPosC[loopIndex].top > 320) {
                snowPosC[loopIndex].top = -320;
                snowSpritesC[loopIndex].setPosition((short) snowPosC[loopIndex].left, (short) -320);
            } else {
                snowSpritesC[loopIndex].setPosition((short) snowPosC[loopIndex].left, (short) snowPosC[loopIndex].top);
            }
            snowPosC[loopIndex].right = 1 - Rand.next(3);
            snowPosC[loopIndex].bottom = Rand.next(3);
            snowPosC[loopIndex].left += snowPosC[loopIndex].right;
            snowPosC[loopIndex].top += snowPosC[loopIndex].bottom;

            // --- Snow set D ---
            if (snowPosD[loopIndex].left < 0 || snowPosD[loopIndex].left > 640) {
                snowPosD[loopIndex].left = Rand.next(640);
                snowPosD[loopIndex].top = -320;
            }
            if (snowPosD[loopIndex].top > 320) {
                snowPosD[loopIndex].top = -320;
                snowSpritesD[loopIndex].setPosition((short) snowPosD[loopIndex].left, (short) -320);
            } else {
                snowSpritesD[loopIndex].setPosition((short) snowPosD[loopIndex].left, (short) snowPosD[loopIndex].top);
            }
            snowPosD[loopIndex].right = 1 - Rand.next(3);
            snowPosD[loopIndex].bottom = Rand.next(3);
            snowPosD[loopIndex].left += snowPosD[loopIndex].right;
            snowPosD[loopIndex].top += snowPosD[loopIndex].bottom;
        }
    }

    /**
     * The record version of the results screen. It matches the one built in update, except for the
     * high-score title and the buttons going on stage layer 0. It then handles back and next in
     * the same way.
     */
    private void showResults() {
        if (resultsPending == 1) {  // Only build once
            canvas.getStage().clear();  // Clear previous sprites

            Sprite leftArrow = new Sprite(null);
            Sprite rightArrow = new Sprite(null);
            byte[] colors = {-1, -1, 0, 0, 1};

            try {
                // Background sky
                Bitmap skyBitmap = canvas.getViewport().loadImage("/nen_troi.png");
                // The same 108-tile sky strip, 3 px apart, as the other results screen.
                for (loopIndex = 0; loopIndex < 108; ++loopIndex) {
                    skyTile = new Sprite(skyBitmap);
                    skyTile.setPosition((short) (loopIndex * 3), (short) 0);
                    Nodes.add(skyTile, canvas.getStage().getLayer(0));
                }

                // Load previous/next buttons
                AnimSprite barSprite = new AnimSprite(canvas.getViewport().loadImages("/menu_duoi.png", (short) 49, (short) 17));
                if (GameScene.variant == 1) {
                    leftArrow.setImage(barSprite.getFrames()[0]);
                    rightArrow.setImage(barSprite.getFrames()[4]);
                } else {
                    leftArrow.setImage(barSprite.getFrames()[6]);
                    rightArrow.setImage(barSprite.getFrames()[10]);
                }
                leftArrow.setPosition((short) 0, (short) (canvas.getViewport().getHeight() - 17));
                Nodes.add(leftArrow, canvas.getStage().getLayer(0));

                rightArrow.setPosition((short) (canvas.getViewport().getWidth() - rightArrow.getWidth()), (short) (canvas.getViewport().getHeight() - 17));
                Nodes.add(rightArrow, canvas.getStage().getLayer(0));

                // Disable next button if last level
                if (currentLevel + 1 == 20) {
                    rightArrow.visible = false;
                }

                // Display stars earned
                Sprite star;
                int j;
                if (starRating == 3) {
                    for (j = 0; j < 3; ++j) {
                        star = new Sprite(canvas.getViewport().loadImage("/sao.png"));
                        // For example, a 240 px screen with 20 px stars puts them at x 90, 110 and
                        // 130, four fifths of the way down.
                        int x = (canvas.getViewport().getWidth() - star.getWidth() * 3) / 2 + j * star.getWidth();
                        int y = canvas.getViewport().getHeight() / 5 << 2;
                        star.setPosition((short) x, (short) y);
                        Nodes.add(star, canvas.getStage().getLayer(1));
                    }
                }
                if (starRating == 2) {
                    for (j = 0; j < 2; ++j) {
                        star = new Sprite(canvas.getViewport().loadImage("/sao.png"));
                        int x = (canvas.getViewport().getWidth() - (star.getWidth() << 1)) / 2 + j * star.getWidth();
                        int y = canvas.getViewport().getHeight() / 5 << 2;
                        star.setPosition((short) x, (short) y);
                        Nodes.add(star, canvas.getStage().getLayer(1));
                    }
                }
                if (starRating == 1) {
                    star = new Sprite(canvas.getViewport().loadImage("/sao.png"));
                    int x = (canvas.getViewport().getWidth() - star.getWidth()) / 2;
                    int y = canvas.getViewport().getHeight() / 5 << 2;
                    star.setPosition((short) x, (short) y);
                    Nodes.add(star, canvas.getStage().getLayer(1));
                }
            } catch (Exception error) {
                // Exceptions ignored for missing assets
            }
            // "New high score" text
            TextLabel newScoreLabel = new TextLabel();
            newScoreLabel.configure(font, Strings.highScoreMessages[GameScene.variant], colors, 20, (short) screenWidth, (short) screenHeight, false);
            Nodes.add(newScoreLabel, canvas.getStage().getLayer(0));

            // Display points earned
            TextLabel pointLabel = new TextLabel();
            pointLabel.configure(font, new StringBuffer().append(Strings.pointLabels[GameScene.variant]).append(String.valueOf(score)).toString(), colors, 5, (short) screenWidth, (short) screenHeight, false);
            pointLabel.setPosition(
                (short) ((canvas.getViewport().getWidth() - font.getStringWidth(String.valueOf(score), 0, 3) - font.getStringWidth(Strings.pointLabels[GameScene.variant], 0, 8)) / 2),
                (short) (canvas.getViewport().getHeight() / 5)
            );
            Nodes.add(pointLabel, canvas.getStage().getLayer(0));

            // Display total points including bonus for unused shots
            TextLabel totalPointsLabel = new TextLabel();
            // The total again adds 5 per unused shot: a limit of 12 with 7 used and a score of 30
            // gives 55.
            totalPointsLabel.configure(font, new StringBuffer().append(Strings.totalPointLabels[GameScene.variant]).append(String.valueOf(score + 5 * (levelData.shotLimit - tensDigit * 10 - onesDigit))).toString(), colors, 5, (short) screenWidth, (short) screenHeight, false);
            totalPointsLabel.setPosition(
                (short) ((canvas.getViewport().getWidth() - font.getStringWidth(String.valueOf(score + 5 * (levelData.shotLimit - tensDigit * 10 - onesDigit)), 0, 3) -
                font.getStringWidth(Strings.totalPointLabels[GameScene.variant], 0, 15)) / 2),
                (short) (canvas.getViewport().getHeight() / 5 * 3)
            );
            Nodes.add(totalPointsLabel, canvas.getStage().getLayer(0));

            // Display number of shots left
            TextLabel turnsLeftLabel = new TextLabel();
            turnsLeftLabel.configure(font, new StringBuffer().append(Strings.turnsLeftLabels[GameScene.variant]).append(String.valueOf(remainingShots)).toString(), colors, 5, (short) screenWidth, (short) screenHeight, false);
            turnsLeftLabel.setPosition(
                (short) ((canvas.getViewport().getWidth() - font.getStringWidth(String.valueOf(remainingShots), 0, 3) -
                font.getStringWidth(Strings.turnsLeftLabels[GameScene.variant], 0, 15)) / 2),
                (short) (canvas.getViewport().getHeight() / 5 << 1)
            );
            Nodes.add(turnsLeftLabel, canvas.getStage().getLayer(0));

            // Blocks rebuilding until back or next sets it to 1 again.
            resultsPending = 0;
        }

        // Handle back button: return to main menu
        if ((input.keyBits & 0x20) != 0) {
            clearSprites();
            phase = 0;
            menuScreen = new GameScene();
            menuScreen.active = true;
            resultsPending = 1;
            if (GameState.gameStarted) {
                GameState.midlet.upScore(null, GameState.totalScore, canvas.getViewport().getCanvas());
            }
        }

        // Handle next button: go to next level
        if (currentLevel + 1 < 20 && (input.keyBits & 0x40) != 0) {
            currentLevel++;
            levelLoadFlag = 1;
            phase = 1;
            skyTile = null;
            resultsPending = 1;
            return;
        }
    }

    /**
     * Drops references to the level's sprites, layers, camera, projectile and snow data so they
     * can be collected. The stage itself is cleared later by the next screen. physics is null
     * afterwards, so no play code may run for the rest of the frame. trailDots must already exist,
     * because its slots are cleared one by one.
     */
    private void clearSprites() {
        snowflakeFrames = null;
        bubbleFrames = null;
        menuBarLeftStart = null;
        menuBarLeftEnd = null;
        menuBarMiddle = null;
        menuBarLeft = null;
        menuBarCenter = null;
        menuBarRight = null;
        houseSprite = null;
        smallTreeSprite = null;
        bigTreeSprite = null;
        cloudSprite = null;
        arrowUp = null;
        arrowDown = null;
        arrowRight = null;
        arrowLeft = null;
        skyTile = null;
        tileSprite = null;
        frontSled = null;
        ballMarker = null;
        targetSprites = null;
        levelTileSprites = null;
        for (int i1 = 0; i1 < 6; i1++) {
            trailDots[i1] = null;
        }
        physics = null;
        gameOverLabel = null;
        quitLabel = null;
        scoreLabel = null;
        infoLabel = null;
        shotsLabel = null;
        targetEffects = null;
        snowSpritesD = null;
        snowSpritesC = null;
        snowSpritesB = null;
        snowSpritesA = null;
        hitEffectB = null;
        hitEffectA = null;
        itemSprites = null;
        arrowSprites = null;
        ropeSprite = null;
        snowmanSprite = null;
        playerSprites = null;
        frontLayer = null;
        midLayer = null;
        backLayer = null;
        camera = null;
        snowPosD = null;
        snowPosC = null;
        snowPosB = null;
        snowPosA = null;
        panel = null;
    }

    /**
     * Treats each snowman as a 50×50 box with a 5 px horizontal inset, using the same cross-shaped
     * test as the tiles. A hit speeds the ball up 1.5 times horizontally and forces it upward at
     * 1.5 times its vertical speed, capped at 173 px/s. For example, vy 80 becomes −120 and vy 150
     * becomes −173.
     */
    private void handleBouncers() {
        for (int i1 = 0; i1 < levelData.snowmanCount; ++i1) {
            // The last snowman hit is skipped until a tile, wall or ground contact resets
            // lastHitIndex, so one snowman cannot multiply the speed on every frame of an overlap.
            if (i1 != lastHitIndex && (centerX >= levelData.snowmanX[i1] + 5 && centerX <= levelData.snowmanX[i1] + 50 - 5 && centerY >= levelData.snowmanY[i1] - ballRadius && centerY <= levelData.snowmanY[i1] + 50 + ballRadius || centerY >= levelData.snowmanY[i1] && centerY <= levelData.snowmanY[i1] + 50 && centerX >= levelData.snowmanX[i1] - ballRadius + 5.0F && centerX <= levelData.snowmanX[i1] + 50 + ballRadius - 5.0F)) {
                // The effect is placed 10 px into the snowman and played on each hit.
                bounceEffect.setPosition((short) (levelData.snowmanX[i1] + 10), (short) levelData.snowmanY[i1]);
                bounceEffect.visible = true;
                bounceEffect.setAnimation(5, 0, 2, 500, 3);
                velocityX = (float) (velocityX * 1.5);
                velocityY = (float) -Math.abs(velocityY * 1.5);
                if (velocityY <= -173.0F) {
                    velocityY = -173.0F;
                }

                lastHitIndex = i1;
            }

            // Hiding the finished effect is checked once per snowman on each call.
            if (bounceEffect.isFinished()) {
                bounceEffect.visible = false;
            }
        }

    }
}
