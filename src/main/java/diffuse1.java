/*
 * Animates a diffusion demonstration in which 150 cations, and from example 2 on 150 anions, take
 * Gaussian random-walk steps inside a box; in example 4 a voltage is also computed from how the
 * cations split across a membrane line. init gathers every particle at one start point, builds the
 * back buffer and controls, and starts a thread whose run loop asks for a repaint about every
 * nspeed milliseconds unless the mouse is held down. paint moves, clamps and draws each particle,
 * but only after Start clears firsttime and while nstop stays below 5. itemStateChanged switches
 * examples and regathers the particles, and actionPerformed handles Start/Reset, Stop/Continue and
 * the stimulus settings.
 */
import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Scrollbar;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Random;

/**
 * The applet is its own listener for the mouse, buttons and choices, and its own Runnable for the
 * repaint thread; that thread reads only down and nspeed, while paint and the handlers share the
 * remaining fields.
 */
public class diffuse1 extends Applet implements MouseListener, ActionListener, ItemListener, Runnable {
 


            Point p;

            private Panel buttonPanel;
            private Panel checkPanel ;
            private Panel stimPanel;
            private Label prompt1, prompt2 , prompt3, prompt4, prompt5, promptg , promptgg, promptg2, promptg3, promptspeed ;
            private Label slide1, slide2 , slide3 , slide4  ;
            private TextField input1, input2 , input3 , input4 , input5  ;

            private Label prompts1 , prompttime   ; 
            private TextField inputs1 , inputtime   ; 

            private Label sstrength, sduration  , slength , sposition  ;
            private TextField sstrengtht, sdurationt  , slengtht , spositiont  ;

	
			private double result;
            Scrollbar horiz;
            Scrollbar slider1;

            Button butt;
            Button butp;
            Button butf;
            Button buts;
            Button butr;
            Button butrs;

            Button butla;
            Button butsm;
            Button butup;
            Button butdown;
	    Button butspup;
	    Button butspdown; 

            Button bstimulus; 

            Checkbox checkv;
            Checkbox checkm;
            Checkbox checkh;
            Checkbox checkj;
            Checkbox checkd;
            Checkbox checkf;
            Checkbox checkx;
            Checkbox checkca;


            Color background;
    

            /**
             * Buffer holds the black box and the voltage readout; particles are drawn straight
             * onto the screen over it, so copying the buffer each frame erases the previous
             * positions.
             */
            Image Buffer, icon, anion , cation, membrane, aniont, cationt;
            Graphics gBuffer;
            /**
             * firsttime stays true until Start is pressed, and until then paint shows only the
             * empty box; firsttime2 likewise keeps the Stop/Continue button inert before Start.
             */
            boolean firsttime = true;
            boolean firsttime2 = true;
            /**
             * down is true while a mouse button is held on the applet, and it makes run skip
             * repaints, which freezes the animation.
             */
            boolean down;
            Thread th;
            Random m_r = new Random();   
            double dt = 0.02 , dtt = 0.02 , a = 0.1, gama = 1.0  , b = 0.5  , eps = 0.01 , delta, s1 = 20, s2 = 320, time = 5;
            double pp , upp  ; 
            int is1, is2, ntime, iis1, iis2, iiss ;
            /**
             * An nstop below 5 lets paint animate; Stop sets it to 10 so paint draws nothing.
             * nspeed is the sleep in milliseconds between repaints.
             */
            int nt = 1 , nstop , nspeed = 20;
            int so = 185 , mo = 185, ho = 85, jo = 85  , ddo = 185 , fo = 85
		, x1o = 185 , cao = 185 , sso = 185 , xo = 20    ;
            double voltage ; int ivoltage ; 
            /**
             * lambdamin (223) is the x of the membrane line: cations left of it count as intra,
             * and in examples 3 and 4 it is the anions' right wall. lambdamax (450) is the anions'
             * right wall in example 2. intra starts at 150 because every particle starts at x 130.
             */
            int lambdamax = 450 , lambdamin = 223 , intra = 150 , extra ; 
	    int xanionmax ;

           double Istim = -0.5  , tstim , xstim = 0.25 , lstim = 0.5 ; 
           double xlambda = 0.25 , xtau = 0.5  ;
           int stimsen , stimesenx , stimsenx , nstimdur , nxs1 , nxs1i, nxs1f , ncounter ;

            double[] x1 =  new double[801];
            double[] m =  new double[801];
            double[] h =  new double[801];
            double[] j =  new double[801];
            double[] d =  new double[801];
            double[] f =  new double[801];
            double[] u =  new double[801];
            double[] ca =  new double[801];

	    double[] ut =  new double[801];


          /**
           * These arrays hold particle pixel positions; every loop uses only the first 150
           * entries.
           */
          int[] ixcation = new int[800] ;
          int[] iycation = new int[800] ;
          int[] ixanion = new int[800] ;
          int[] iyanion = new int[800] ;

          /**
           * exa1 holds the selected example, 1 to 4, as a double compared with whole values; it
           * decides whether anions, the membrane image and the voltage readout are drawn.
           */
          double exa1 = 1.  ; 

          int nx = 501 , mx = 500 ;
          double xca, xu , ax1 , am,ah ,aj,ad,af, bx1,bm,bh,bj,bd,bf, ik1 , ix1, ina, is,es, gix1, xik1 , xik2    ;
          double gna = 4.0 , gnac = 0.003 , ena = 50.0 , gs = 0.09 ;
          double msen, hsen , jsen , dsen , vsen = 10 , casen, xsen , fsen;
          double dtime , valueee ;
          int ndtime  ;
          double[] ax1t =  new double[24000];
          double[] bx1t =  new double[24000];
          double[] amt =  new double[24000];
          double[] bmt =  new double[24000];
          double[] aht =  new double[24000];
          double[] bht =  new double[24000];
          double[] ajt =  new double[24000];
          double[] bjt =  new double[24000];
          double[] adt =  new double[24000];
          double[] bdt =  new double[24000];
          double[] aft =  new double[24000];
          double[] bft =  new double[24000];
          double[] ik1t =  new double[24000];
          double[] gix1t =  new double[24000];

          double dvt = 0.01 , vmin = -150.;
          int ntab ;
          double tab   ;  

          double dx = 0.025 , dx2  =  0.000625 , Dlap = 0.001 , xlap ;
          int xpos , izoom ;
          double xizoom, zoom  ; 

          /**
           * itemStateChanged compares these strings by reference, so they match only when the
           * Choice returns the same String objects. choice4 is filled from the example fields, and
           * the literal items of the other choices are interned to the same objects as these
           * literals.
           */
          String currenta = " - 0.5" , currentb = " - 0.75" , currentc = " - 1.0" ,
                 currentd = " - 1.5" , currente = " - 2.0" , currentf = " - 2.5" ;
          String lambdaa = "0.5xlambda" , lambdab = "1.0xlambda" , lambdac = "2.0xlambda" ;
          String taua = "0.5xtau" , taub = "1.0xtau" , tauc = "2.0xtau" ;
          String example1 = "Example 1" , example2 = "Example 2" , example3 = "Example 3" , example4 = "Example 4" ;



  /**
   * Sets things up in this order: particle positions, back buffer, background, repaint thread,
   * images, then controls. Starting the thread before the controls exist works because paint reads
   * slider1 only after Start clears firsttime.
   */
  public void init() {
               for ( int i = 0; i <  150 ; i++ ) 
		{
       
         // The cast truncates toward zero, so 0.25 times a Gaussian moves x only when the Gaussian
         // reaches 4 in size. x therefore starts at 130 for nearly every particle, while y spreads
         // with a standard deviation of 8 around 130 for cations and 120 for anions.
         ixcation[i] = 130 + (int) ( 0.25 * m_r.nextGaussian() );
         iycation[i] = 130 + (int) ( 8 * m_r.nextGaussian() );
         ixanion[i] = 130 + (int) ( 0.25 * m_r.nextGaussian() );
         iyanion[i] = 120 + (int) ( 8 * m_r.nextGaussian() ); 
		} 



    background = new Color( 192 ,192,192   );
    // The host may paint as soon as setBackground runs, so the back buffer must exist first; it is
    // filled here because it was made before the applet's own background was set.
    Buffer = createImage( 520 , 350 );   
    gBuffer = Buffer.getGraphics();
    gBuffer.setColor(background); gBuffer.fillRect( 0, 0, 520, 350 );
    setBackground(background);

	  th = new Thread(this);
		th.start() ;
       addMouseListener(this);




   cation = getImage(getCodeBase(),  "images/cation.gif") ;
   anion = getImage(getCodeBase(),  "images/anion.gif") ;
   cationt = getImage(getCodeBase(),  "images/cationt.gif") ;
   aniont = getImage(getCodeBase(),  "images/aniont.gif") ;
   membrane = getImage(getCodeBase(),  "images/membrane.gif") ;
 
	is2 = (int) s2 ; is1 = (int) s1 ;  


    setSize(601, 320);
    buttonPanel = new Panel();

       
       

            butt = new Button( "Start" );
            butt.setBackground( Color.green );
            butt.addActionListener(this);



            prompts1= new Label("Simulation Speed" );
                   Font f = new Font("Helvetica", Font.BOLD, 11);
                   prompts1.setFont(f);
            add(prompts1); 
            prompts1.reshape( 335 , 0 , 135 , 14 );

            // Because the 20-wide thumb is subtracted from the maximum of 100, the value runs from
            // 1 to 80. paint uses it to set the step size, not the repaint delay.
            slider1 = new Scrollbar(Scrollbar.HORIZONTAL, 20, 20, 1, 100);
            add(slider1);
            slider1.reshape(220,14,330,15);

	    stimPanel   = new Panel();
           
            bstimulus = new Button( "Apply S1" );
            bstimulus.addActionListener(this);


            sstrengtht = new TextField(   4 );

            sduration =  new Label("Duration" );
            sdurationt = new TextField(  4 );

           slength = new Label("Length" );
           slengtht = new TextField(  4 );

           sposition = new Label("Position" );
           spositiont = new TextField(  4 );

               sstrengtht.setText( "-3.0" ); 
               sdurationt.setText( "500" ) ;
               slengtht.setText( "1" );
               spositiont.setText( "1" );

             Choice choice1 = new Choice(); 
            choice1.addItem( " - 0.5" ); 
            choice1.addItem( " - 0.75" );
            choice1.addItem( " - 1.0" );
            choice1.addItem( " - 1.5" );
            choice1.addItem( " - 2.0" );
            choice1.addItem( " - 2.5" );
            choice1.addItemListener(this);

             Choice choice2 = new Choice(); 
            choice2.addItem( "0.5xlambda" ); 
            choice2.addItem( "1.0xlambda" );
            choice2.addItem( "2.0xlambda" );
            choice2.addItemListener(this);

             Choice choice3 = new Choice(); 
            choice3.addItem( "0.5xtau" ); 
            choice3.addItem( "1.0xtau" );
            choice3.addItem( "2.0xtau" );

            choice3.addItemListener(this);




             Choice choice4 = new Choice(); 
            choice4.addItem( example1 ); 
            choice4.addItem( example2 );
            choice4.addItem( example3 );
            choice4.addItem( example4 );
            choice4.addItemListener(this);

                   add(choice4);  
                     choice4.reshape( 470, 40,105,30 );
 
            sstrength=  new Label("Ion types:" );
            add(sstrength);
                      sstrength.reshape( 480 , 150, 60 , 25 );





             checkPanel = new Panel();

            butp = new Button( "      " );
            butp.addActionListener(this);

            promptg = new Label("       " );
            promptgg = new Label("      " );
            promptg2 = new Label("       " );
            promptg3 = new Label("      " );

            slide4 = new Label("    " );


         checkv = new Checkbox("Voltage", true);
         checkv.addItemListener(this);

         checkm = new Checkbox("m gate", false);
         checkm.addItemListener(this);

         checkh  = new Checkbox("h gate", false);
         checkh.addItemListener(this);

         checkj  = new Checkbox("j gate", false);
         checkj.addItemListener(this);

         checkd  = new Checkbox("d gate", false);
         checkd.addItemListener(this);

         checkf  = new Checkbox("f gate", false);
         checkf.addItemListener(this);

         checkx  = new Checkbox("x1 gate", false);
         checkx.addItemListener(this);

         checkca   = new Checkbox("[Ca]", false);
         checkca.addItemListener(this);
        

      

  repaint();

            add(butt);
            butt.reshape(  0,0,65,25);

            add(butp);
            butp.reshape( 70,0,65,25);


              slide1= new Label("Simulation Speed" );
              slide2= new Label("Fast" );
              slide3= new Label("Slow" );

            add(slide1); 
            add(slide2);
            add(slide3);

           slide2.reshape( 555,11,30,15 );
           slide3.reshape( 178,11,30,15 );

            slide1.reshape( 220,315,150,30 );


            setLayout( new BorderLayout()  );
            
            add( checkPanel, "East");
            add( buttonPanel, "North" );

            

  }





  /**
   * Repaints every nspeed milliseconds and keeps sleeping without repainting while down is true.
   * Any exception, including the InterruptedException that destroy causes during the sleep, leaves
   * the loop and ends the thread.
   */
  public void run() {
         try
           {
	     while ( true ) {
              
                    Thread.sleep(nspeed); 
		    if (down) continue ;
                    
		    repaint();
	     }
	   }
         catch (Exception e) { }
   }

  /** The host destroys the applet when it is left or reloaded; interrupting ends run(). */
  public void destroy() {
         th.interrupt();
   }



    public void mouseClicked(MouseEvent event) { }
    public void mouseEntered(MouseEvent event) { }
    public void mouseExited(MouseEvent event) { }
    public void mousePressed(MouseEvent event)
       { down = true; }
    public void mouseReleased(MouseEvent event)
       { down = false; }

 
  /**
   * Skips the default clearing before paint; the buffer copy already redraws the box each frame,
   * so clearing would only add flicker.
   */
  public void update(Graphics g){
     paint(g);
    }







  /**
   * For each running frame, redraws the box into the buffer, derives a voltage from the previous
   * frame's intra count, copies the buffer to the screen, then moves, clamps and draws every
   * particle while recounting intra.
   */
  public void paint(Graphics g ) { 




             if (firsttime) {

              gBuffer.setColor(Color.black);
  
              gBuffer.fillRect( 30, 30,430,231);

		g.drawImage(  Buffer,0,0,this ); 
               return;
             }

// With nstop at 10 the whole frame is skipped; since update does not clear, the last frame stays
// visible.
if ( nstop < 5  ) {
 izoom = slider1.getValue() ;

   // 2 * izoom / 20 is integer division before it becomes a double: slider values 1 to 9 give 0
   // (no movement), 20 gives 2 and 80 gives 8.
   xizoom = 2 * izoom /20  ;

              gBuffer.setColor(Color.black);
  
              gBuffer.fillRect( 30,30,430,231);


              gBuffer.setColor(Color.white);

            // intra is the previous frame's count of cations left of lambdamin, out of 150. extra
            // is raised to at least 1 so the logarithm stays finite when every cation is on the
            // left.
            extra = 150 - intra ;
             if ( extra == 0 ) extra = 1 ; 

        // The voltage is 10 times the natural log of extra/intra. For example, intra 150 with
        // extra raised to 1 gives 10*ln(1/150), about -50.1, and the int cast truncates it to -50;
        // intra 75 gives 0.
        voltage = 10. * Math.log((float) (10 * extra)/( intra * 10 ));
       ivoltage  = (int) voltage  ;   

                           if ( exa1 >= 3. ) gBuffer.drawImage(  membrane,220,30,this );
 
//    voltage display

                            if ( exa1 <= 3. ) { 
                                        // In examples 1 to 3 this gray fill covers the area below
                                        // the box where example 4 draws its readout, so switching
                                        // back from example 4 erases it; the box redraw only
                                        // reaches y 261.
                                        gBuffer.setColor(Color.lightGray);
                                       gBuffer.fillRect(   140, 262,230,60) ;}
                            // Example 4 draws a red circuit from x 150 to 350 under the box, with
                            // the truncated voltage printed as a float, e.g. Volt=-50.0mV.
                            if ( exa1 == 4. ) {
                                        gBuffer.setColor(Color.red);
				    gBuffer.drawLine(  150,230,150,270  ) ;
				    gBuffer.drawLine(  350,230,350,270  )  ; 

				    gBuffer.drawLine(  150,270,350,270  )  ; 

				    gBuffer.drawLine(  250,270,250,275  )  ; 
                                        gBuffer.setColor(Color.lightGray);
                                       gBuffer.fillRect(   180, 280,180,30) ;



                                         gBuffer.setColor(Color.red);
                                     gBuffer.drawString( "Volt=" + (float)ivoltage + "mV"  ,   200, 290 );
 
		
		}
		     

   	 // The buffer is copied before any particle is drawn, so it hides the previous frame's
   	 // particles.
   	 g.drawImage(  Buffer,0,0,this ); 


      // These are legend icons beside the Ion types label; the anion icon appears only from
      // example 2 on.
      g.drawImage( cationt , 498,180,this  );
 		

 if ( exa1  > 1. ) g.drawImage( aniont , 500,199,this );

 // xanionmax is the anions' right wall: 450 in example 2 and 223 in examples 3 and 4. Example 1
 // leaves it unchanged but draws no anions.
 if ( exa1  == 2. ) xanionmax = lambdamax ; 
 if ( exa1  >=  3. ) xanionmax = lambdamin ; 

 // intra is recounted from zero during the loop and read at the start of the next frame.
 intra = 0 ;
             for (int i = 0; i < 150; i++) {

         // x steps have twice the spread of y steps; with xizoom 2 an x step has a standard
         // deviation of 4 pixels before truncation.
         ixcation[i] = ixcation[i] + (int) ( 2 * xizoom * m_r.nextGaussian() );
         iycation[i] = iycation[i] + (int) (  xizoom * m_r.nextGaussian()  );

                  // A particle past a wall is put back inside by the absolute value of a fresh
                  // Gaussian step, e.g. y 28 becomes 30 plus that value; with xizoom 0 it lands
                  // exactly on the wall.
                  if ( iycation[i] < 30 ) iycation[i] =  30 + Math.abs( (int) (  xizoom *  m_r.nextGaussian() ) ) ;
                  if ( iycation[i] > 245 ) iycation[i] =  245 - Math.abs ( (int) (  xizoom *   m_r.nextGaussian() ) ) ;

                     if ( ixcation[i] < 40 ) ixcation[i] =  40 + Math.abs(  (int) (  2 * xizoom *   m_r.nextGaussian() ) ) ; 
                     if ( ixcation[i] > 450 ) ixcation[i] =  450 - Math.abs(  (int) (   2 * xizoom *  m_r.nextGaussian() ) )  ; 
                        // Counting happens after clamping, so intra uses this frame's final x.
                        if ( ixcation[i] < lambdamin ) intra= intra + 1 ; 

         ixanion[i] = ixanion[i] + (int) ( 2 * xizoom * m_r.nextGaussian() );
         iyanion[i] = iyanion[i] + (int) (  xizoom * m_r.nextGaussian()  );

                  if ( iyanion[i] < 30 ) iyanion[i] =  30 + Math.abs ( (int) (  xizoom * m_r.nextGaussian() ) ) ;
                  if ( iyanion[i] > 245 ) iyanion[i] =  245 - Math.abs( (int) (  xizoom * m_r.nextGaussian() ) ) ;

                     if ( ixanion[i] < 40 ) ixanion[i] =  40 + Math.abs(  (int) (   2 * xizoom * m_r.nextGaussian() ) ) ; 
                        // xanionmax replaces the cations' right wall of 450, so in examples 3 and
                        // 4 anions stay left of the membrane.
                        if (  ixanion[i]  > xanionmax ) ixanion[i] = xanionmax - Math.abs( (int) (  2 * xizoom * m_r.nextGaussian() ) ) ; 
 

         // Cations are drawn in every example.
         g.drawImage( cation , ixcation[i],iycation[i],this  );

 if ( exa1  > 1. ) g.drawImage( anion , ixanion[i],iyanion[i],this );
   ntime = (int) time;

            }


}
	 
	}






/**
 * Runs for every checkbox and choice event: the checkbox states are re-read each time, then the
 * item string picks which example or parameter changes.
 */
public void itemStateChanged (ItemEvent e) {


 // Each checkbox sets its sensitivity field to 10 when ticked and 0 otherwise, whichever control
 // fired the event.
 if ( checkm.getState() ) { msen = 10.   ;}  else  msen = 0. ;
 if ( checkv.getState() ) { vsen = 10.  ;} else vsen = 0.  ;

 if ( checkh.getState() ) { hsen = 10.   ;}  else  hsen = 0. ;
 if ( checkj.getState() ) { jsen = 10.  ;} else jsen = 0.  ;

 if ( checkf.getState() ) { fsen = 10.   ;}  else  fsen = 0. ;
 if ( checkd.getState() ) { dsen = 10.  ;} else dsen = 0.  ;

 if ( checkx.getState() ) { xsen = 10.   ;}  else  xsen = 0. ;
 if ( checkca.getState() ) { casen = 10.  ;} else casen = 0.  ;

   // Choosing an example, even the current one, regathers every particle at the start point so the
   // diffusion replays; exa1 then sets the walls, ions and readout that paint uses.
   if (e.getItem().toString() == example1  ) { exa1 = 1.     ; 
            for ( int i = 0; i <  150 ; i++ ) 
		{         

         ixcation[i] = 130 + (int)  (0.25 * m_r.nextGaussian());
         iycation[i] = 130 + (int)  ( 8 * m_r.nextGaussian());
         ixanion[i] = 130 + (int) (0.25 * m_r.nextGaussian()  );
         iyanion[i] = 120 + (int) ( 8 * m_r.nextGaussian());
                    }        }

   if (e.getItem().toString() == example2  ) { exa1 = 2 ; 
            for ( int i = 0; i <  150 ; i++ ) 
		{         

         ixcation[i] = 130 + (int)  (0.25 * m_r.nextGaussian());
         iycation[i] = 130 + (int)  ( 8 * m_r.nextGaussian());
         ixanion[i] = 130 + (int) (0.25 * m_r.nextGaussian()  );
         iyanion[i] = 120 + (int) ( 8 * m_r.nextGaussian());
                    }        }

   if (e.getItem().toString() == example3  ) { exa1 =  3 ;   
               for ( int i = 0; i <  150 ; i++ ) 
		{         

         ixcation[i] = 130 + (int)  (0.25 * m_r.nextGaussian());
         iycation[i] = 130 + (int)  ( 8 * m_r.nextGaussian());
         ixanion[i] = 130 + (int) (0.25 * m_r.nextGaussian()  );
         iyanion[i] = 120 + (int) ( 8 * m_r.nextGaussian());
                    }        }
   if (e.getItem().toString() == example4  ) { exa1 =  4  ;   
               for ( int i = 0; i <  150 ; i++ ) 
		{         

         ixcation[i] = 130 + (int)  (0.25 * m_r.nextGaussian());
         iycation[i] = 130 + (int)  ( 8 * m_r.nextGaussian());
         ixanion[i] = 130 + (int) (0.25 * m_r.nextGaussian()  );
         iyanion[i] = 120 + (int) ( 8 * m_r.nextGaussian());
                    }        }




  if (e.getItem().toString() == currenta  ) {  Istim = -0.5 ;}
  if (e.getItem().toString() == currentb  ) {  Istim = -0.75 ;}
  if (e.getItem().toString() == currentc  ) {  Istim = -1.0 ;}
  if (e.getItem().toString() == currentd  ) {  Istim = -1.5 ;}
  if (e.getItem().toString() == currente  ) {  Istim = -2.0 ;}
  if (e.getItem().toString() == currentf  ) {  Istim = -2.5 ;}

  // The lambda choices set 0.25, 1 and 4, while the tau choices set 0.5, 1 and 2.
  if (e.getItem().toString() == lambdaa  ) {  xlambda = 0.25   ;}
  if (e.getItem().toString() == lambdab  ) {  xlambda = 1.   ;}
  if (e.getItem().toString() == lambdac  ) {  xlambda = 4.   ;}

  if (e.getItem().toString() == taua  ) {  xtau = 0.5  ;}
  if (e.getItem().toString() == taub  ) {  xtau = 1.  ;}
   if (e.getItem().toString() == tauc  ) {  xtau = 2.  ;}

    }


    /**
     * Handles every button. Each source is tested in turn, but only the one that fired matches,
     * and every call ends with repaint.
     */
    public void actionPerformed(ActionEvent e){ 

    // With time at 5, time / 651 is below 1, so nt comes out as 1.
    nt =  (int) (time / 651. ); nt++ ;



         // Apply S1 turns gray and resets the stimulus counters; nstimdur is tstim / dt steps,
         // which is 0 while tstim keeps its default of 0.
         if ( e.getSource() == bstimulus ){

		bstimulus.setBackground(  Color.lightGray  );
         ndtime = 1 ; stimsen = 1 ; ncounter = 0 ; 
   nstimdur = (int) ( tstim / dt  ) ; 
         // The stimulated span is centred on xstim / dx cells with a half-width of lstim / dx / 2
         // cells. With xstim 0.25, lstim 0.5 and dx 0.025 that is a centre near 10 and a
         // half-width near 10, so roughly cells 0 to 20, clamped to 0..nx.
         nxs1 = (int) ( xstim / dx   ); nxs1i = (int) ( xstim /dx  -  (lstim /dx  /2)  )   ;  nxs1f =  (int) ( xstim /dx  +  (lstim /dx  /2)  ) ;
  if ( nxs1i < 0 )   nxs1i = 0 ;
  if ( nxs1f >  nx  )   nxs1f = nx ;
             }


 // Each press shortens nx by 10 cells, down to 21, and shows the length nx * dx; for example, 501
 // becomes 491, about 12.3.
 if (e.getSource() == butup ) {  nx = nx - 10 ; 
  if ( nx < 21 ) nx = 21 ; 
      inputs1.setText( String.valueOf( nx*dx ));
 
   } ;


    // Works only after Start: Continue sets nstop to 1 so paint animates, and Stop sets it to 10
    // so paint skips frames.
    if ( (e.getSource() == butp  &&  !firsttime2 ) ) {
            if (  butp.getLabel().equals(  "Continue" )   ) {
               butp.setLabel( "Stop" );
               nstop = 1 ;}
            else { 
               butp.setLabel( "Continue" ); 
		nstop = 10 ; }
            }


     if (e.getSource() == butt ) {
               // The first press switches to running: firsttime false lets paint move particles,
               // firsttime2 false enables the Stop button, and Apply S1 turns green.
               if ( butt.getLabel().equals(  "Start" )    ) {
               butt.setBackground(Color.lightGray);
               bstimulus.setBackground(Color.green);
               butt.setLabel( "Reset" );
                firsttime = false;
                butp.setLabel( "Stop" );
			 ;
                 firsttime2 = false ;}
             else {  
		   // Later presses keep the Reset label and only regather the particles; the example,
		   // pause state and slider stay as they were.
		   butt.setLabel( "Reset" ); 
                  for ( int i = 0; i <  150 ; i++ ) 
		{         

         ixcation[i] = 130 + (int)  (0.25 * m_r.nextGaussian());
         iycation[i] = 130 + (int)  ( 8 * m_r.nextGaussian());
         ixanion[i] = 130 + (int) (0.25 * m_r.nextGaussian()  );
         iyanion[i] = 120 + (int) ( 8 * m_r.nextGaussian());
                    }   }    
     }

      repaint();
    }


}
