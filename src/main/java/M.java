import java.util.Calendar;
import java.util.Date;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.rms.RecordStore;

/**
 * Every field is static and shared between the key handlers, which run on the event thread, and R,
 * which runs on the thread started through run, so the handlers and the loop talk only through KC
 * and KP.
 */
public class M extends GameCanvas implements Runnable {

	/**
	 * Replaced by a fresh Random just before most random draws in the scan branch, so each draw
	 * comes from a newly created generator.
	 */
	public static Random RNG;
    public static Image I;
    public static M T;
    public static Graphics G;
    /**
     * KC latches the last pressed key until a polling loop reads it and sets it back to 0, while
     * KP holds the current key only while it is down, so loops that poll KP see -4 only if that
     * key is held at the moment they sample it.
     */
    public static int KC, KP;
    /**
     * Only IC[0] is used, as the counter of the loop in R that fills menu with placeholder images.
     */
    public static int[] IC;
    /**
     * Most of these are reused across unrelated steps; x, for example, is the progress bar column,
     * then the height of the chosen menu image, then the horizontal position of the scan icon.
     */
    public static int gas, a, selected, i, scanned, x, y, sd, key, keys, keyy, countint, licint, checked, found, m3, m4, sdt, hh, mm, ss, index, launches, nextid, licensekode, licnextid, index2, textfield_id;
    /**
     * Seven menu screens, loaded from "/0.mpp" to "/6.mpp" and indexed by selected.
     */
    public static Image[] menu;
    public static String txt, virus, kodes, kode, hhh, mmm, sss, countstr, licstr, dirs;
    public static Image down;
    public static Command okcmd, clicked;
    public static RecordStore rs, lk;
    public M() {
        // Passing false keeps key events flowing to keyPressed and keyReleased, which the polling
        // loops in R depend on.
        super(false);
        setFullScreenMode(true);
        }
    public void paint(Graphics gg) {
        gg.drawImage(I, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
    public void run() {
        // Any exception thrown anywhere in R, such as a missing image resource, ends this thread
        // silently with nothing shown.
        try {
            R();
            } catch(Exception e) {}
        }
    public void keyPressed(int keyCode) {
        KC = keyCode;
        
        // KC and KP both take the new code; only KP is cleared on release, so a short press still
        // leaves KC set for the next poll.
        KP = KC;
        }
    public void keyReleased(int keyCode) {
        KP = 0;
        }
    
    /**
     * Executes the whole program in sequence: it resets state, loads the menu images, runs the
     * registration gate, counts the launch, shows the splash, runs the menu loop, and then stores
     * the registration value and ends the application.
     */
    public static void R() throws Exception {
        RNG = new Random();
        
        
        
        IC = new int[25];
        KC = 0;
        KP = 0;
        gas = 0;
        a = 0;
        selected = 0;
        i = 0;
        scanned = 0;
        x = 0;
        y = 0;
        sd = 0;
        key = 0;
        keys = 0;
        keyy = 0;
        countint = 0;
        licint = 0;
        checked = 0;
        found = 0;
        m3 = 0;
        m4 = 0;
        sdt = 0;
        hh = 0;
        mm = 0;
        ss = 0;
        index = 0;
        launches = 0;
        nextid = 0;
        licensekode = 0;
        licnextid = 0;
        index2 = 0;
        textfield_id = 0;
        menu = new Image[7];
        IC[0] = 0;
        // Fills all seven slots with 1x1 images so that menu never holds null before the real
        // images are loaded below.
        do	{
                    menu[IC[0]] = Image.createImage(1, 1);
                    IC[0]++;
                } while(IC[0] <= 6);
        txt = new String();
        virus = new String();
        kodes = new String();
        kode = new String();
        hhh = new String();
        mmm = new String();
        sss = new String();
        countstr = new String();
        licstr = new String();
        dirs = new String();
        down = Image.createImage(1, 1);
        okcmd = new Command(new String(), Command.SCREEN, 1);
        clicked = new Command(new String(), Command.SCREEN, 1);
        i=0;
        do {
                // (char)(48 + i) is the digit i, so the loop loads "/0.mpp" through "/6.mpp" into
                // slots 0 to 6.
                menu[i] = Image.createImage("/" + (char)(48 + i) + ".mpp");
                i++;
            } while(6>=i);
        selected = 0;
        scanned = 0;

/////////////////DOWN LICENSE//////////////////////
        lk = RS.open("License");
        licnextid = RS.getNextRecordID(lk);
        // A licnextid of 1 is treated as a first start: the text "0" is added before record 1 is
        // read, so that path reaches the registration prompt once the value is parsed to 0.
        if (licnextid == 1) {
            index2 = RS.addRecord(lk, "" + (char)(48+0));
            }
        String ff2 = RS.getRecord(lk, 1);
        licstr = new String(ff2);
        licensekode = S.parseInt(licstr);
        RS.close(lk);
        // A stored 0 means no accepted key yet, so the registration form is shown; any other
        // stored value skips the prompt and goes straight to the check below.
        if (licensekode == 0) {
            Display.getDisplay(FW.fw).setCurrent(FW.F);
            FW.CD = FW.F;
            FW.F.setTitle("Регистрация:");
            // The label is split into three lines with (char) 10 newlines, and the field accepts
            // at most 20 characters.
            textfield_id=FS.addTextField("Введите"+ (char) 10 +"регистрационный"+ (char) 10 +"ключ:","",20,TextField.SENSITIVE);
            okcmd = new Command("Ok", Command.SCREEN, 2);
            FW.CD.addCommand(okcmd);
            T.repaint();
            T.serviceRepaints();
            // Polls FW.LC every 150 ms and sets it back to null after each read, leaving the loop
            // only when the value read is the okcmd object itself; any other command is discarded.
            do {
                Thread.sleep(150);
                clicked = FW.LC;
                FW.LC = null;
                } while(clicked!=okcmd);
            }
        kodes = new String(FS.getString(textfield_id));
        // The non-short-circuit | evaluates both tests; the program goes on if the entered text
        // equals the fixed key string or if the stored value is 5, which the exit path writes, and
        // otherwise it drops straight to destroyApp at the end.
        if (kodes.compareTo("7s7e7a7") == 0 | licensekode == 5) {
            // Keeps a launch counter in record 1 of "Count", seeding it with "0" on the same
            // first-start test used for the license.
            rs = RS.open("Count");
            nextid = RS.getNextRecordID(rs);
            if (nextid == 1) {
                index = RS.addRecord(rs, "" + (char)(48+0));
                }
            countstr = RS.getRecord(rs, 1);
            countint=S.parseInt(countstr);
            // Example: a stored "2" becomes 3, is written back as "3", and leaves launches at 3,
            // which later selects the clean-scan path and, on exit, the launches > 2 branch.
            countint = countint+1;
            countstr = "" + countint;
            launches = S.parseInt(countstr);
            RS.setRecord(rs, countstr, 1);
            RS.close(rs);
            Display.getDisplay(FW.fw).setCurrent(T);
            FW.CD = T;
            // The splash screen draws the logo image and three italic caption lines, then repaints
            // before the progress bar starts.
            G.drawImage(Image.createImage("/logo.mpp"),0,0,Graphics.TOP | Graphics.LEFT);
            G.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_ITALIC, 8));
            G.setColor(210, 210, 210);
            G.drawString("\"Лаборатория", 2, 108,Graphics.TOP | Graphics.LEFT);
            G.drawString(" Касперского\" &", 2, 120,Graphics.TOP | Graphics.LEFT);
            G.drawString(" Nova Studio", 2, 132,Graphics.TOP | Graphics.LEFT);
            T.repaint();
            T.serviceRepaints();
            // The bar starts at x = 7 and fills one blue column per pass at x = 8 through 124,
            // which is 117 columns inside the outline drawn at x = 7 with width 118; the loop
            // stops when x reaches 124, so it must be reached exactly.
            x=7;
            G.setColor(0, 0, 0);
            G.drawRect(7,149,118,8);
            do {
                        x=x+1;
                        y=150;
                        G.setColor(0,0,200);
                        G.fillRoundRect(x,y,1,7,0,0);
                        G.setColor(0, 0, 0);
                        T.repaint();
                        T.serviceRepaints();
                        } while(x!=124);
            // The current colour is black, left from the last pass of the bar loop, so this blanks
            // the whole image before the menu is drawn.
            G.fillRect(0, 0, I.getWidth(), I.getHeight());
            do {
                // Normalises selected at the top of each pass, so 6 is shown for one frame only
                // and then becomes 0. Example: the key -61 sets 6, menu[6] is drawn at the bottom,
                // and on the next pass selected is 0 again, so -26 then acts on menu[0].
                if ((selected >= 6) | (selected <= 0)) {
                    selected = 0;
                    }
                
                // Redraws "/6.mpp" as the background on every pass; menu[selected] is drawn over
                // it at the bottom of the loop.
                G.drawImage(Image.createImage("/6.mpp"),0,0,Graphics.TOP | Graphics.LEFT);
                
                // Reads and clears KC so that each press is handled once; when no key is waiting,
                // key is 0 and none of the branches match.
                key = KC;
                KC = 0;
                if (key == -60) {
                    selected = selected + 1;
                    }
                else
                if (key == -59) {
                    // Decrementing stops at 0 rather than wrapping round to the last item.
                    selected = selected - 1;
                    if (selected <= 0) {
                        selected = 0;
                        }
                    }
                else
                if (key == -61) {
                    selected = 6;
                    }
                else
                if (key == -62) {
                    selected = 5;
                    }
                else
                if (key == -26) {
                    // the selected menu item is told apart by the height of its image
                    x = menu[selected].getHeight();
                    // The screen drawn here stays up until KP reads -4 at one of the 100 ms polls,
                    // so that key must be held while it is sampled.
                    if (x==157) {
                        G.drawImage(Image.createImage("/about.mpp"),0,0,Graphics.TOP | Graphics.LEFT);
                        T.repaint();
                        T.serviceRepaints();
                        do {
                            Thread.sleep(100);
                            keys = KP;
                            } while(keys!=-4); 
                        }
                    else
                    if (x==96) {
                        // Blanks the screen in white and passes both store names, "Count" and
                        // "License", to RS.delete before showing "/del.mpp" and playing a sound.
                        G.setColor(255,255,255);
                        G.fillRect(0,0,132,176);
                        RS.delete("Count");
                        RS.delete("License");
                        G.drawImage(Image.createImage("/del.mpp"),0,0,Graphics.TOP | Graphics.LEFT);
                        // ~v is 0 only when v is -1, so the application goes on only when the call
                        // returns -1; any other result calls destroyApp. The same test guards
                        // every sound call in R.
                        if (~P.createPlayer("/Finish.wav","audio/x-wav")!=0) {
                            FW.fw.destroyApp(true);
                            // Joining the current thread waits on itself, so this thread does not
                            // continue past this point.
                            Thread.currentThread().join();
                            Thread.sleep(1000);
                            }
                        if (~P.setLoopCount(1)!=0) {
                            FW.fw.destroyApp(true);
                            Thread.currentThread().join();
                            Thread.sleep(1000);
                            }
                        if (~P.start()!=0) {
                            FW.fw.destroyApp(true);
                            Thread.currentThread().join();
                            Thread.sleep(1000);
                            }
                        T.repaint();
                        T.serviceRepaints();
                        do {
                            Thread.sleep(100);
                            keys = KP;
                            } while(keys!=-4); 
                        }
                    else
                    if (x==117) {
                        // Draws one platform property per row, roughly 12 pixels apart, starting
                        // at the top of the "/3d.mpp" screen.
                        G.drawImage(Image.createImage("/3d.mpp"),0,0,Graphics.TOP | Graphics.LEFT);
                        G.setColor(0, 0, 0);
//////////////////////// LOCALE
                        G.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_ITALIC, Font.SIZE_SMALL));
                        txt=System.getProperty("microedition.locale");
                        // A missing property would print as "null" when concatenated, so it is
                        // replaced with an empty string before drawing.
                        txt = txt == null ? new String() : txt;
                        G.drawString("Locale: " + txt, 0, 0,Graphics.TOP | Graphics.LEFT);
//////////////////////// CONF
                        txt=System.getProperty("microedition.configuration");
                        txt = txt == null ? new String() : txt;
                        G.drawString("Configuration:" + txt, 1, 12,Graphics.TOP | Graphics.LEFT);
//////////////////////// PRO
                        txt=System.getProperty("microedition.profiles");
                        txt = txt == null ? new String() : txt;
                        G.drawString("Profiles: " + txt, 1, 24,Graphics.TOP | Graphics.LEFT);
//////////////////////// ENC
                        txt=System.getProperty("microedition.encoding");
                        txt = txt == null ? new String() : txt;
                        G.drawString("Encoding: " + txt, 1, 36,Graphics.TOP | Graphics.LEFT);
///////////////////////// PLA
                        txt=System.getProperty("microedition.platform");
                        txt = txt == null ? new String() : txt;
                        G.drawString("Platform: " + txt, 1, 48,Graphics.TOP | Graphics.LEFT);
///////////////////////// MEDIA
                        txt=System.getProperty("microedition.media.version");
                        txt = txt == null ? new String() : txt;
                        G.drawString("Media version: " + txt, 1, 60,Graphics.TOP | Graphics.LEFT);
///////////////////////// COMM PORTS
                        txt=System.getProperty("microedition.commports");
                        txt = txt == null ? new String() : txt;
                        G.drawString("Comm ports: " + txt, 1, 72,Graphics.TOP | Graphics.LEFT);
///////////////////////// JTWI 
                        txt=System.getProperty("microedition.jtwi.version");
                        txt = txt == null ? new String() : txt;
                        G.drawString("Jtwi version: " + txt, 1, 84,Graphics.TOP | Graphics.LEFT);
                        // (char)47 is '/', giving text such as "132/176" for the size of the image
                        // I.
                        G.drawString("Screen W/H: " + I.getWidth()+ (char)47 + I.getHeight(), 1, 96,Graphics.TOP | Graphics.LEFT);
                        G.drawString("Colors: " + Display.getDisplay(FW.fw).numColors(), 1, 108,Graphics.TOP | Graphics.LEFT);
///////////////////////// 3D
                        txt=System.getProperty("microedition.m3g.version");
                        txt = txt == null ? new String() : txt;
                        G.drawString("3D Java: " + txt, 1, 120,Graphics.TOP | Graphics.LEFT);
//////////////////////// MEDIA CAP
                        txt=System.getProperty("supports.audio.capture");
                        txt = txt == null ? new String() : txt;
                        G.drawString("Audio capture: " + txt, 1, 132,Graphics.TOP | Graphics.LEFT);
                        txt=System.getProperty("supports.video.capture");
                        txt = txt == null ? new String() : txt;
                        G.drawString("Video capture: " + txt, 1, 143,Graphics.TOP | Graphics.LEFT);
                        txt=System.getProperty("supports.recording");
                        txt = txt == null ? new String() : txt;
                        G.drawString("Support recording: " + txt, 1, 154,Graphics.TOP | Graphics.LEFT);
                        txt=System.getProperty("supports.mixing");
                        txt = txt == null ? new String() : txt;
                        G.drawString("Support Mixing: " + txt, 1, 165,Graphics.TOP | Graphics.LEFT);
                        G.setColor(0, 0, 0);
                        T.repaint();
                        T.serviceRepaints();
                        do {
                            Thread.sleep(100);
                            keys = KP;
                            } while(keys!=-4); 
                        }
                    else
                    if (x==78) {
                        dirs = Lib_jsr75s.get_dirs("0:/");
                        found = 0;
                        m3 = 0;
                        m4 = 0;
                        // The current time is truncated to whole seconds, and the three Calendar
                        // objects all read the same instant, so hh, mm and ss agree with each
                        // other.
                        sdt = (int)(System.currentTimeMillis()/1000);
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(new Date((long)sdt*1000));
                        hh = cal.get(Calendar.HOUR_OF_DAY);
                        Calendar cal2 = Calendar.getInstance();
                        cal2.setTime(new Date((long)sdt*1000));
                        mm = cal2.get(Calendar.MINUTE);
                        Calendar cal3 = Calendar.getInstance();
                        cal3.setTime(new Date((long)sdt*1000));
                        ss = cal3.get(Calendar.SECOND);
                        // A value below 10 gets a leading '0' ((char)48), so 7 becomes "07"; the
                        // same padding is used for minutes and seconds.
                        if (hh < 10) {
                            hhh = "" + (char)48 + hh;
                            }
                        else {
                            hhh = "" + hh;
                            }
                        if (mm < 10) {
                            mmm = "" + (char)48 + mm;
                            }
                        else {
                            mmm = "" + mm;
                            }
                        if (ss < 10) {
                            sss = "" + (char)48 + ss;
                            }
                        else {
                            sss = "" + ss;
                            }
                        G.drawImage(Image.createImage("/test.mpp"),0,0,Graphics.TOP | Graphics.LEFT);
                        down = Image.createImage("/download.mpp");
                        G.setColor(0, 0, 0);
                        G.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, 8));
                        G.drawString("Время начала:" + hhh + (char)58 + mmm + (char)58 + sss, 4, 18, Graphics.TOP | Graphics.LEFT);
                        cal2 = Calendar.getInstance();
                        // The end time is exactly 60 seconds after the start and reuses the
                        // seconds text from the start. Example: a start of 09:59:30 shows an end
                        // of 10:00:30, because the hour is recomputed as well.
                        cal2.setTime(new Date((long)sdt*1000+60000));
                        mm = cal2.get(Calendar.MINUTE);
                        hh = cal2.get(Calendar.HOUR_OF_DAY);
                        hhh = (hh < 10 ? "" + (char)48 : "") + hh;

                        if (mm < 10) {
                            mmm = "" + (char)48 + mm;
                            }
                        else {
                            mmm = "" + mm;
                            }
                        G.drawString("Окончание в: " + hhh + (char)58 + mmm + (char)58 + sss, 4, 32, Graphics.TOP | Graphics.LEFT);
                        
                        // The quarantine figure is always the character '0'.
                        G.drawString("Hа карантинe:       " + (char)48, 4, 102, Graphics.TOP | Graphics.LEFT);
                        // The icon moves 7 pixels per step, from x = 7 to x = 119, so the loop
                        // runs 17 times; the stop test needs x to land exactly on 119, which it
                        // does because 119 is 17 × 7.
                        x=0;
                        y=145;
                        checked=0;
                        do { 
                                x=x+7;
                                RNG = new Random();
                                // Each step adds 12 plus a value from 0 to 3, because masking off
                                // the sign bit keeps the remainder non-negative; after 17 steps
                                // the total lies between 204 and 255.
                                checked = checked+12+(RNG.nextInt()&Integer.MAX_VALUE) % 4;
                                G.setColor(0, 0, 0);
                                G.drawString("Проверено файлов: " + checked, 4, 46, Graphics.TOP | Graphics.LEFT);
                                G.drawString("Найдено вирусов:   " + found, 4, 60, Graphics.TOP | Graphics.LEFT);
                                G.drawString("Вылечено вирусов: " + (char)48, 4, 74, Graphics.TOP | Graphics.LEFT);
                                G.drawString("Удалено вирусов:   " + (char)48, 4, 88, Graphics.TOP | Graphics.LEFT);
                                T.repaint();
                                T.serviceRepaints();
                                // One second per step makes the scan last at least 17 seconds.
                                Thread.sleep(1000);
                                G.setColor(177,179,200);
                                // Paints over the file count in the background colour after the
                                // pause, so the next pass can draw a new number in that space
                                // without it overlapping the old one.
                                G.fillRect(105,46,20,12);
                                G.drawImage(down,x,y,Graphics.TOP | Graphics.LEFT);
                                T.repaint();
                                T.serviceRepaints();
                                // Fires only on the 13th step (x = 91), and only on the first
                                // counted launch before any scan in this run; found becomes 1 or 2
                                // and stays 0 on every other path.
                                if ((x==91) & (launches==1) & (scanned==0)) {
                                    RNG = new Random();
                                    found = 1+(RNG.nextInt()&Integer.MAX_VALUE) % 2;
                                    G.setColor(177,179,200);
                                    // Clears the found, cured and deleted figures so that the new
                                    // found value is not drawn over the old 0.
                                    G.fillRect(104,60,20,14);
                                    G.fillRect(104,74,20,14);
                                    G.fillRect(104,88,20,14);

                                    if (~P.createPlayer("/Infected.wav","audio/x-wav")!=0) {
                                        FW.fw. destroyApp(true);
                                        Thread.currentThread().join();
                                        Thread.sleep(1000);
                                        }

                                    if (~P.setLoopCount(1)!=0) {
                                        FW.fw. destroyApp(true);
                                        Thread.currentThread().join();
                                        Thread.sleep(1000);
                                        }

                                    if (~P.start()!=0) {
                                        FW.fw. destroyApp(true);
                                        Thread.currentThread().join();
                                        Thread.sleep(1000);
                                        }
                                    }
                                } while(x!=119);
                        // The detection path runs only on the first counted launch while nothing
                        // has been scanned in this run; it starts the vibrator and then shows the
                        // result screen.
                        if ((launches==1) & (scanned==0)) {
                            Lib_vl.start_vibrator();
                            G.drawImage(Image.createImage("/ops.mpp"),0,0,Graphics.TOP | Graphics.LEFT);
                            G.setColor(0, 0, 200);
                            // Each listed name ends in a random number from 1000 to 1999; found is
                            // 1 or 2 here, giving one name or two names.
                            if (found==1) {
                                RNG = new Random();
                                G.drawString("Virus.VLAD.Reload." + (1000 + ((RNG.nextInt()&Integer.MAX_VALUE) % 1000)), 5, 112, Graphics.TOP | Graphics.LEFT);
                                T.repaint();
                                T.serviceRepaints();
                                }
                            else
                            if (found==2) {
                                RNG = new Random();
                                G.drawString("Virus.VLAD.Public." + (1000 + ((RNG.nextInt()&Integer.MAX_VALUE) % 1000)), 5, 112, Graphics.TOP | Graphics.LEFT);
                                G.drawString("Virus.MOB.Dead." + (1000 + ((RNG.nextInt()&Integer.MAX_VALUE) % 1000)), 5, 124, Graphics.TOP | Graphics.LEFT);
                                T.repaint();
                                T.serviceRepaints();
                                }
                            else
                            if (found==3) {
                                RNG = new Random();
                                G.drawString("Virus.OPEN.Republic." + (1000 + ((RNG.nextInt()&Integer.MAX_VALUE) % 1000)), 5, 112, Graphics.TOP | Graphics.LEFT);
                                G.drawString("Virus.VLAD.Reload." + (1000 + ((RNG.nextInt()&Integer.MAX_VALUE) % 1000)), 5, 124, Graphics.TOP | Graphics.LEFT);
                                G.drawString("Virus.MOB.Dead." + (1000 + ((RNG.nextInt()&Integer.MAX_VALUE) % 1000)), 5, 136, Graphics.TOP | Graphics.LEFT);
                                T.repaint();
                                T.serviceRepaints();
                                }


                            T.repaint();
                            T.serviceRepaints();

                            if (~P.createPlayer("/Infected.wav","audio/x-wav")!=0) {
                                FW.fw.destroyApp(true);
                                Thread.currentThread().join();
                                Thread.sleep(1000);
                                }

                            if (~P.setLoopCount(1)!=0) {
                                FW.fw. destroyApp(true);
                                Thread.currentThread().join();
                                Thread.sleep(1000);
                                }

                            if (~P.start()!=0) {
                                FW.fw. destroyApp(true);
                                Thread.currentThread().join();
                                Thread.sleep(1000);
                                }

                            // Waits on KC for either -4 or -1, checking every 150 ms; the vibrator
                            // keeps running until one of them arrives.
                            do {
                                    Thread.sleep(150);
                                    keyy = KC;
                                    KC = 0;
                                } while(!((keyy == -4) | (keyy == -1)));
                            Lib_vl.stop_vibrator();
                            // With -1, a refusal screen and a sound are shown, and after -4 the
                            // break leaves the menu loop itself, so scanned stays 0 and R goes
                            // straight to the exit steps.
                            if (keyy==-1) {
                                G.drawImage(Image.createImage("/ops-not.mpp"),0,0,Graphics.TOP | Graphics.LEFT);
                                
                                if (~P.createPlayer("/error.wav","audio/x-wav")!=0) {
                                    FW.fw. destroyApp(true);
                                    Thread.currentThread().join();
                                    Thread.sleep(1000);
                                    }

                                if (~P.setLoopCount(1)!=0) {
                                    FW.fw. destroyApp(true);
                                    Thread.currentThread().join();
                                    Thread.sleep(1000);
                                    }

                                if (~P.start()!=0) {
                                    FW.fw. destroyApp(true);
                                    Thread.currentThread().join();
                                    Thread.sleep(1000);
                                    }
                                
                                T.repaint();
                                T.serviceRepaints();
                                do {
                                    Thread.sleep(150);
                                    keyy = KC;
                                    KC = 0;
                                    } while(keyy != -4);
                                break;
                                }
                            else {
                                G.drawImage(Image.createImage("/ops-del.mpp"),0,0,Graphics.TOP | Graphics.LEFT);

                                // Three progress rows at y = 65, 101 and 145 each take 17 steps of
                                // 300 ms, about 5.1 seconds each.
                                down = Image.createImage("/download.mpp");
                                x=0;
                                y=65;
                                do {
                                    x=x+7;
                                    G.drawImage(down,x,y,Graphics.TOP | Graphics.LEFT);
                                    T.repaint();
                                    T.serviceRepaints();
                                    Thread.sleep(300);
                                    } while(x!=119);
                                x=0;
                                y=101;
                                do {
                                    x=x+7;
                                    G.drawImage(down,x,y,Graphics.TOP | Graphics.LEFT);
                                    T.repaint();
                                    T.serviceRepaints();
                                    Thread.sleep(300);
                                    } while(x!=119);
                                x=0;
                                y=145;
                                do {
                                    x=x+7;
                                    G.drawImage(down,x,y,Graphics.TOP | Graphics.LEFT);
                                    T.repaint();
                                    T.serviceRepaints();
                                    Thread.sleep(300);
                                    } while(x!=119);
                                // The result screen shows found in two places and the character
                                // '0' between them.
                                G.drawImage(Image.createImage("/ops-yes.mpp"),0,0,Graphics.TOP | Graphics.LEFT);
                                G.setColor(0, 0, 0);
                                G.drawString(found+"", 64, 75, Graphics.TOP | Graphics.LEFT);
                                G.drawString((char)48+"", 95, 90, Graphics.TOP | Graphics.LEFT);
                                G.drawString(found+"", 98, 102, Graphics.TOP | Graphics.LEFT);

                                if (~P.createPlayer("/Finish.wav","audio/x-wav")!=0) {
                                    FW.fw. destroyApp(true);
                                    Thread.currentThread().join();
                                    Thread.sleep(1000);
                                    }

                                if (~P.setLoopCount(1)!=0) {
                                    FW.fw. destroyApp(true);
                                    Thread.currentThread().join();
                                    Thread.sleep(1000);
                                    }

                                if (~P.start()!=0) {
                                    FW.fw. destroyApp(true);
                                    Thread.currentThread().join();
                                    Thread.sleep(1000);
                                    }

                                T.repaint();
                                T.serviceRepaints();
                                do {
                                    Thread.sleep(150);
                                    keyy = KC;
                                    KC = 0;
                                    } while(keyy != -4);
                                // When found is 2, an extra screen with vibration and a sound
                                // follows, and it also stays until -4 is read from KC.
                                if (found==2) {
                                    Lib_vl.start_vibrator();
                                    G.drawImage(Image.createImage("/ops-error.mpp"),0,0,Graphics.TOP | Graphics.LEFT);
                                    T.repaint();
                                    T.serviceRepaints();
                                    if (~P.createPlayer("/error.wav","audio/x-wav")!=0) {
                                        FW.fw. destroyApp(true);
                                        Thread.currentThread().join();
                                        Thread.sleep(1000);
                                        }

                                    if (~P.setLoopCount(1)!=0) {
                                        FW.fw. destroyApp(true);
                                        Thread.currentThread().join();
                                        Thread.sleep(1000);
                                        }

                                    if (~P.start()!=0) {
                                        FW.fw. destroyApp(true);
                                        Thread.currentThread().join();
                                        Thread.sleep(1000);
                                        }

                                    
                                    
                                    do {
                                        Thread.sleep(150);
                                        keyy = KC;
                                        KC = 0;
                                        } while(keyy != -4);
                                    Lib_vl.stop_vibrator();
                                    }
                                }
                            // Set after a completed detection so that any further scan in this run
                            // takes the clean path below.
                            scanned=1;
                            }
                        else
                        if ((launches>=2) | (scanned==1)) {
                            G.setColor(0, 0, 0);

                            if (~P.createPlayer("/Finish.wav","audio/x-wav")!=0) {
                                FW.fw. destroyApp(true);
                                Thread.currentThread().join();
                                Thread.sleep(1000);
                                }

                            if (~P.setLoopCount(1)!=0) {
                                FW.fw. destroyApp(true);
                                Thread.currentThread().join();
                                Thread.sleep(1000);
                                }

                            if (~P.start()!=0) {
                                FW.fw. destroyApp(true);
                                Thread.currentThread().join();
                                Thread.sleep(1000);
                                }

                            
                            G.drawImage(Image.createImage("/ok.mpp"),0,0,Graphics.TOP | Graphics.LEFT);
                            T.repaint();
                            T.serviceRepaints();
                            do {
                                Thread.sleep(150);
                                keyy = KC;
                                KC = 0;
                                } while(keyy != -4);
                            }
                        }
                    else
                    if (x==135) {
                        // Draws "/43.mpp" over the logo and waits for -4 on KC before going back
                        // to the menu.
                        G.drawImage(Image.createImage("/logo.mpp"),0,0,Graphics.TOP | Graphics.LEFT);
                        G.drawImage(Image.createImage("/43.mpp"),0,0,Graphics.TOP | Graphics.LEFT);
                        T.repaint();
                        T.serviceRepaints();
                        do {
                            Thread.sleep(150);
                            keyy = KC;
                            KC = 0;
                            } while(keyy != -4);
                        }
                    }
                                
                // Any screen left by a branch is covered by the current menu image as soon as its
                // key wait ends.
                G.drawImage(menu[selected],0,0,Graphics.TOP | Graphics.LEFT);

                T.repaint();
                T.serviceRepaints();
                // A 20 ms pause between frames; images for the branches are loaded from resources
                // again each time the branch runs.
                Thread.sleep(20);
                } while(key!=-1);
                // Once launches is above 2, the name "Count" is passed to RS.delete on exit.
                if (launches>2) {
                    RS.delete("Count");
                    }
                lk = RS.open("License");
                // Writes "5" ((char)(48+5)) to record 1, the value that lets the gate above pass
                // on the next start without the prompt.
                RS.setRecord(lk,"" + (char)(48+5),1);
                RS.close(lk);
                } FW.fw.destroyApp(true);
        }
    
    }
