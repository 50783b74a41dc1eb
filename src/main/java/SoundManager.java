import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Plays the background music of the menu and of the game.
 */
public final class SoundManager {

    /**
     * Cleared right after creating a player, so it is not held between calls.
     */
    private InputStream stream;                                 // to load music file

    public Player musicPlayer;                         // to play the music ingame
    public Player menuPlayer;                          // to play the music in the menu

    /**
     * creates a prefetched player for a music file
     *
     * @param   musicFileName the resource path of the file to be played
     * @return  the player, or null if it could not be created
     */
    private Player createPlayer(String musicFileName) {
        String contentType;
        Player player = null;
        try {
            stream = this.getClass().getResourceAsStream(musicFileName);
            contentType = guessContentType(musicFileName);
            player = Manager.createPlayer(stream, contentType);
            stream = null;
            player.prefetch();
            VolumeControl volCon = (VolumeControl) player.getControl("VolumeControl");
            volCon.setLevel(40);
        } catch (Exception e) {
            System.out.println("Exception  in sound manager " + e.toString());
            return null;
        }
        return player;
    }

    /**
     * Loads the menu music and sets it to loop.
     */
    public void playMenuMusic() {
        // Closes both players, so only the menu player exists afterwards.
        releasePlayers();
        menuPlayer = createPlayer("/res/Sounds/LostAstraMenu.mid");
        if (menuPlayer != null) {
            menuPlayer.setLoopCount(-1);
        }
    }

    /**
     * Loads the game music and sets it to loop; the menu player is kept.
     */
    public void playGameMusic() {
        musicPlayer = createPlayer("/res/Sounds/LostAstraGame.mid");
        if (musicPlayer != null) {
            musicPlayer.setLoopCount(-1);
        }
    }

    private void releasePlayers() {
        if (musicPlayer != null) {
            musicPlayer.close();
        }
        if (menuPlayer != null) {
            menuPlayer.close();
        }
        musicPlayer = null;
        menuPlayer = null;
    }


    /**
     * Stops all music and starts the looping track for the given screen.
     *
     * @param screenValue 1 for the menu, 4 for the game
     */
    public final void playSound(byte screenValue) {
        stopAll();

        switch (screenValue) {
            case 1: {
                try {
                    menuPlayer.setLoopCount(-1);
                    menuPlayer.start();
                } catch (Exception e) {
                    System.out.println("Error in sound menu" + e.toString());
                }
                break;
            }

            case 4: {
                try {
                    musicPlayer.setLoopCount(-1);
                    musicPlayer.start();
                } catch (Exception e) {
                    System.out.println("Error in sound ingame" + e.toString());
                }
            }
        }
    }

    public final void stopAll() {
        try {
            if (musicPlayer != null) {
                musicPlayer.stop();
            }
            if (menuPlayer != null) {
                menuPlayer.stop();
            }
        } catch (MediaException mex) {
            System.out.println("Error in STop Sounds: " + mex);
        }
    }

    /**
     * Picks a MIME type from the file extension; an unknown extension gives null.
     */
    private static String guessContentType(String name) {
        String contentType = null;

        if (name.endsWith("wav")) {
            contentType = "audio/x-wav";
        } else if (name.endsWith("jts")) {
            // raw tones
            contentType = "audio/x-tone-seq";
        } else if (name.endsWith("mid")) {
            // midi
            contentType = "audio/midi";
        } else if (name.endsWith("amr")) {
            // amr
            contentType = "audio/amr";
        } else {
            // failed to guess
            System.out.println("Cannot guess content type from URL: " + name);
        }

        return contentType;
    }

    /**
     * this method is used to set the volume of the menu music
     *
     * @param soundVolume volume step, multiplied by 15 to get the level
     */
    public final void setVolume(byte soundVolume) {
        byte vol = (byte) (soundVolume * 15);

        VolumeControl volume = (VolumeControl) this.menuPlayer.getControl("VolumeControl");
        volume.setLevel(vol);
        if (vol <= 1) {
            volume.setLevel(0);
        }
    }
}
