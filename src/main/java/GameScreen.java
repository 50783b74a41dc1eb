import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.World;

/**
 * The game's canvas. It owns the 3D world, the animation table, the music, the level's collision
 * planes, the LevelDirector and the camera, and runs the game loop on its own thread: the engine's
 * events, the stage rules and the camera, then a repaint. screenState is 1 while a level loads, 4
 * in play, 17 once the player has lost all lives and 18 at the level 2 ending.
 */
public final class GameScreen extends Canvas implements Runnable {
    public static float screenWidthF;
    public static float screenHeightF;

    public World world;
    public AnimationTable animationTable;
    public SoundManager soundManager;
    public Collider collider;
    public LevelDirector levelSession;
    public ChaseCamera camera;

    public int level;
    /** The type of the fighter being built: 1 Player, 2 Walker, 3 SoldierAgent, 4 ShakaalAgent. */
    public int fighterType;
    public int screenState = 1;
    public int loadProgress;
    public int difficulty;
    /** The level reached in each save slot, and the slot played. */
    public int[] slotLevels;
    public int pendingCount;

    public long elapsedTime;
    public long frameDelta;
    /** 0 follows the player, 1 orbits it once it is down, 2 at the level 2 ending. */
    public byte cameraState;
    public boolean paused;
    public boolean controlsEnabled;

    /** The kalash left where an enemy fell, shown for kalashTimeLeft ms while kalashShown. */
    public Node kalashMesh;
    public boolean kalashShown;
    public long kalashTimeLeft;

    /** The hit effect: fireMode 1 shows the spark texture, 2 the blood texture. */
    public Mesh fireMesh;
    public Appearance fireAppearance;
    public Image2D sparkImage;
    public Image2D bloodImage;
    public Texture2D sparkTexture;
    public Texture2D bloodTexture;
    public boolean fireActive;
    public int fireMode;

    private Image menuImage;
    private Thread loop;

    public GameScreen(TheLostAstra midlet) {
        setFullScreenMode(true);
        screenWidthF = getWidth();
        screenHeightF = getHeight();
        this.slotLevels = midlet.settings.playerScores;
        this.pendingCount = midlet.settings.slot - 1;
        if (midlet.settings.progress < midlet.settings.slot) {
            midlet.settings.progress = midlet.settings.slot;
        }
        this.level = this.slotLevels[this.pendingCount];
        this.animationTable = new AnimationTable();
        this.soundManager = new SoundManager();
        this.soundManager.playMenuMusic();
        this.soundManager.playGameMusic();
        this.soundManager.playSound((byte) 1);
        this.levelSession = new LevelDirector(this, EventEngine.getInstance(), this.level, this.soundManager);
    }

    /**
     * Releases a loaded model's World once its nodes have been moved into the game's world.
     */
    public static void unloadGroup(World loaded) {
        while (loaded.getChildCount() > 0) {
            loaded.removeChild(loaded.getChild(0));
        }
    }

    /**
     * Builds the level in `level`: its world, camera, collision planes, kalash and hit effect, then
     * the LevelDirector's stage, and starts the game music.
     */
    public void loadLevel() {
        this.screenState = 1;
        this.loadProgress = 0;
        this.world = new World();
        this.camera = new ChaseCamera(this);
        this.collider = new Collider(this);
        this.kalashMesh = new Group();
        this.kalashMesh.setRenderingEnable(false);
        this.world.addChild(this.kalashMesh);
        this.fireAppearance = new Appearance();
        this.loadProgress = 40;
        repaint();
        serviceRepaints();
        this.levelSession.reset();
        this.levelSession.loadStage();
        this.loadProgress = 100;
        this.soundManager.playSound((byte) 4);
        this.screenState = 4;
    }

    /**
     * Tears the level down: the engine forgets its bodies and events, and the world is dropped.
     */
    public void unloadLevel() {
        EventEngine.getInstance().bodies.removeAllElements();
        EventEngine.getInstance().pending.removeAllElements();
        this.world = null;
        this.collider = null;
        this.camera = null;
        this.kalashMesh = null;
        this.fireMesh = null;
    }

    public void loadMenuImages() {
        try {
            this.menuImage = Image.createImage("/res/menu.png");
        } catch (Exception e) {
            System.out.println("Exception in menu image " + e);
        }
    }

    public void disableControls() {
        this.controlsEnabled = false;
    }

    protected void showNotify() {
        if (this.loop == null) {
            this.loop = new Thread(this);
            this.loop.start();
        }
    }

    public void run() {
        loadLevel();
        long last = System.currentTimeMillis();
        while (true) {
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                return;
            }
            long now = System.currentTimeMillis();
            if (!this.paused) {
                step(now - last);
            }
            last = now;
            repaint();
            serviceRepaints();
        }
    }

    /**
     * One frame of play: the engine hands out its events and moves the bodies, the stage rules run,
     * then the camera follows and the hit effect shows for this frame.
     */
    public void step(long delta) {
        if (this.screenState != 4) {
            return;
        }
        this.frameDelta = delta;
        this.elapsedTime += delta;
        EventEngine.getInstance().update(this.elapsedTime);
        this.levelSession.update();
        if (this.screenState != 4) {
            return;
        }
        this.camera.update(this.cameraState);
        if (this.fireMesh != null) {
            if (this.fireActive) {
                this.fireAppearance.setTexture(0, this.fireMode == 1 ? this.sparkTexture : this.bloodTexture);
                this.fireMesh.setAppearance(0, this.fireAppearance);
            }
            this.fireMesh.setRenderingEnable(this.fireActive);
        }
        this.fireActive = false;
    }

    protected void keyPressed(int keyCode) {
        if (this.paused) {
            this.paused = false;
            return;
        }
        if (!this.controlsEnabled || this.screenState != 4) {
            return;
        }
        Player player = (Player) this.levelSession.player;
        int action = getGameAction(keyCode);
        if (keyCode == KEY_NUM2 || action == UP) {
            player.walk(true);
        } else if (keyCode == KEY_NUM8 || action == DOWN) {
            player.walk(false);
        } else if (keyCode == KEY_NUM5 || action == FIRE) {
            player.startAttack();
        } else if (keyCode == KEY_NUM4 || action == LEFT) {
            player.startSecondAttack();
        } else if (keyCode == KEY_NUM6 || action == RIGHT) {
            player.tryThirdAttack();
        } else if (keyCode == KEY_NUM1) {
            player.tryDefence();
        } else if (keyCode == KEY_NUM3) {
            player.trySecondDefence();
        }
    }

    protected void paint(Graphics g) {
        int width = getWidth();
        int height = getHeight();
        g.setColor(0x000000);
        g.fillRect(0, 0, width, height);
        g.setColor(0xFFFFFF);
        if (this.screenState == 17 || this.screenState == 18) {
            if (this.menuImage != null) {
                g.drawImage(this.menuImage, width / 2, height / 2, Graphics.HCENTER | Graphics.VCENTER);
            }
            g.drawString(this.screenState == 17 ? "Game over" : "The end", width / 2, height - 20, Graphics.HCENTER | Graphics.BOTTOM);
            return;
        }
        if (this.screenState != 4) {
            g.drawString("Loading " + this.loadProgress + "%", width / 2, height / 2, Graphics.HCENTER | Graphics.BASELINE);
            return;
        }
        Graphics3D g3d = Graphics3D.getInstance();
        g3d.bindTarget(g);
        g3d.render(this.world);
        g3d.releaseTarget();
        Actor player = this.levelSession.player;
        Actor enemy = player.opponent != null ? player.opponent : this.levelSession.frontActor;
        g.drawString("HP " + player.tuning.hp, 2, 2, Graphics.LEFT | Graphics.TOP);
        if (enemy != null) {
            g.drawString("Enemy " + enemy.tuning.hp, width - 2, 2, Graphics.RIGHT | Graphics.TOP);
        }
        if (this.paused) {
            g.drawString("Paused", width / 2, height / 2, Graphics.HCENTER | Graphics.BASELINE);
        }
    }
}
