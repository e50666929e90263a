/*
 * Models one enemy. setType loads its size, health, tier, accuracy and damage by type. think or
 * decide then picks a movement state and speeds, draw moves and animates it by that state, and
 * collideWith tests it against the fish, the fish's shots and the turrets and returns a result
 * code. Speeds build up in tenths of a pixel, and bones holds up to five Ball shots. hurt, killed
 * and dying block state changes and hits, and a killed fighter ends up parked by reset with dead
 * set. shapeFrames is static, so a change made for one type-0 fighter reaches every fighter that
 * uses that shape.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Fighter
  extends MovingSprite
{
  /**
   * Movement state read by draw and moveAndDraw: -1 glides in toward (30, 110), 1 to 4 push up,
   * down, left and right, 6 only brakes, and 8 plays the death animation; any other value draws
   * nothing of the fighter itself.
   */
  public int state = 0;
  /**
   * Rank that collideWith compares with fish.level and that setPhase uses to size the zone;
   * setType sets it from 0 to 3 by type.
   */
  public int tier = 1;
  /**
   * Added to a speed on each moveAndDraw call in states 1 to 4; 0 turns that push off.
   */
  public int speed = 1;
  
  public int width;
  public int height;
  
  /**
   * Velocities in tenths of a pixel per moveAndDraw call.
   */
  public int hSpeed = 0;
  public int vSpeed = 0;
  
  /**
   * Sub-pixel remainders carried from one moveAndDraw call to the next.
   */
  private int hSub = 0;
  private int vSub = 0;
  
  public int type = 0;
  public Box hitBox;
  public Box zoneBox;
  public Image image;
  public boolean flying = false;
  /**
   * Set to 1 when a type-0 fighter opens its zone; this class never reads it.
   */
  public int thunder = 0;
  public int power = 0;
  public int damage = 0;
  public int timer = 0;
  /**
   * Amount draw takes off the speeds, toward zero, on each call.
   */
  public int friction = 0;
  
  /**
   * Shot slots: fire fills the first null slot, draw nulls each shot whose finished is 1, and
   * collideWith tests the live ones against the fish.
   */
  public Ball[] bones = new Ball[5];
  public int health = 0;
  public boolean dying = false;
  
  /**
   * Counts the frames of the state-8 death animation in draw.
   */
  private int frame = 0;
  public boolean dead = false;
  public boolean hurt = false;
  /**
   * Counts ticks of the hurt flashing in moveAndDraw.
   */
  private int hurtTimer = 0;
  /**
   * Set by setDying(true). It freezes movement and blocks setState until the flashing ends and
   * reset runs.
   */
  private boolean killed = false;
  
  /**
   * Drives firing in maybeFire, aiming in think and decide, and the action that think picks. Most
   * type formulas add base / 2, so base 4 adds 2.
   */
  public int accuracy = 0;
  
  /**
   * Frame tables passed to playFrames, indexed by shape. Because the table is static and shared,
   * setState and draw rewrite the shape-3 entries for type 0.
   */
  private static int[][][] shapeFrames = {
    { { 0, 0, 6 }, { 0, 0, 8 } }, { { 0, 0, 8 }, { 10, 0, 12 } }, { { 0, 9, 8 }, { 0, 23, 12 } }, { { 20, 0, 8 }, { 20, 15, 12 } }, { { 0, 0, 15 }, { 0, 32, 20 }, { 0, 64, 20 } }, { { 0, 0, 15 }, { 0, 29, 20 }, { 0, 58, 20 } }, { { 0, 0, 15 }, { 0, 31, 20 }, { 0, 62, 20 } }, { { 40, 0, 15 }, { 40, 12, 20 } } };
  public int shape;
  
  /**
   * A separate animation that drawZone uses for the phase-3 zone; setPhase starts it and reset
   * stops it.
   */
  private MovingSprite effect = new MovingSprite();
  
  public Fighter(int newType, int base)
  {
    this.type = newType;
    
    // The boxes are built first because setType only resizes them with setBounds. Width, height
    // and zone size are still 0 here, so setType sets the real bounds.
    this.hitBox = new Box(this.posX + 1, this.posY + 1, this.width - 2, this.height - 2);
    this.zoneBox = new Box(this.posX + this.width - this.zoneW - 1, this.posY - (this.zoneH - this.height) / 2, this.zoneW, this.zoneH);
    setType(newType, base);
  }
  
  /**
   * Only the listed types set stats; any other type keeps the values left by the previous type.
   * flying is set only by 36, 37 and 38 (true) and by 45 (false), and timer only by 37 and 38, so
   * a reused fighter otherwise keeps them. base raises accuracy by base/2 and boss health by
   * 3*base: type 36 with base 4 gets health 42 and accuracy 7.
   */
  public void setType(int newType, int base)
  {
    // A new type starts unhurt and not killed, with every shot slot emptied.
    this.hurt = (this.killed = false);
    for (int i = 0; i < this.bones.length; i++) {
      this.bones[i] = null;
    }
    this.type = newType;
    switch (this.type)
    {
    case 0: 
      this.tier = 2;
      this.width = 20;
      this.height = 15;
      this.health = 2;
      this.shape = 3;
      this.accuracy = (4 + base / 2);
      this.power = 6;
      this.damage = 10;
      break;
    case 1: 
      this.tier = 0;
      this.width = 10;
      this.height = 9;
      this.health = 1;
      this.shape = 1;
      this.accuracy = 0;
      this.power = 2;
      this.damage = 0;
      break;
    case 31: 
      this.tier = 1;
      this.width = 16;
      this.height = 14;
      this.health = 1;
      this.shape = 2;
      this.accuracy = (1 + base / 2);
      this.power = 4;
      this.damage = 5;
      break;
    case 36: 
      this.tier = 3;
      this.width = 35;
      this.height = 32;
      this.health = (30 + 3 * base);
      this.shape = 4;
      this.flying = true;
      this.damage = 17;
      this.accuracy = (5 + base / 2);
      break;
    case 37: 
      this.tier = 3;
      this.width = 36;
      this.height = 29;
      this.health = (25 + 3 * base);
      this.shape = 5;
      this.flying = true;
      this.timer = 999;
      this.damage = 15;
      this.accuracy = (4 + base / 2);
      break;
    case 38: 
      this.tier = 3;
      this.width = 59;
      this.height = 31;
      this.health = (28 + 3 * base);
      this.shape = 6;
      this.flying = true;
      this.timer = 999;
      this.damage = 15;
      this.accuracy = (6 + base / 2);
      break;
    case 45: 
      this.tier = 3;
      this.width = 13;
      this.height = 12;
      this.health = 1;
      this.shape = 7;
      this.accuracy = (0 + base / 2);
      this.flying = false;
      this.damage = 2;
    }
    // Types 37 and 38 get a hit box two thirds as wide as the sprite: width 59 gives 39.
    if ((this.type == 37) || (this.type == 38)) {
      this.hitBox.setBounds(this.posX + 1, this.posY + 1, 2 * this.width / 3, this.height - 2);
    } else {
      this.hitBox.setBounds(this.posX + 1, this.posY + 1, this.width - 2, this.height - 2);
    }
    // Uses the current zoneW and zoneH, which setPhase changes only in phase 3.
    this.zoneBox.setBounds(this.posX + this.width - this.zoneW - 1, this.posY - (this.zoneH - this.height) / 2, this.zoneW, this.zoneH);
    // setState ignores this starting state while dying is still set.
    setState(1);
  }
  
  public void setImage(int value)
  {
    switch (value)
    {
    case 37: 
      this.image = GameCanvas.boss37Image;
      break;
    case 36: 
      this.image = GameCanvas.boss36Image;
      break;
    case 38: 
      this.image = GameCanvas.boss38Image;
      break;
    default: 
      this.image = GameCanvas.enemyImage;
    }
  }
  
  public void setState(int newState)
  {
    // While killed or dying no state change is taken, so a death animation cannot be cut short;
    // only draw clears dying.
    if ((this.killed) || (this.dying)) {
      return;
    }
    if (this.state != newState)
    {
      this.state = newState;
      if (newState == 8)
      {
        this.dying = true;
        if (this.type == 0)
        {
          // For type 0 this moves the second frame row of the shared shape table for the death
          // animation: with height 15 its second value becomes 30. draw puts it back when the
          // animation ends.
          shapeFrames[this.shape][1][1] = (2 * this.height);
          shapeFrames[this.shape][1][2] = 12;
        }
      }
    }
  }
  
  public void reset()
  {
    // Parks the fighter off-screen at -20 with zero size and type -1. update() stops it, so
    // moveAndDraw returns 0 until it is restarted.
    this.flying = false;
    this.type = -1;
    this.posX = (this.posY = -20);
    this.width = (this.height = 0);
    this.dead = false;
    this.phase = 0;
    
    // setPhase starts effect, so effect.update() below has to come after it for the effect to end
    // stopped.
    setPhase(0);
    
    placeZone();
    update();
    this.effect.update();
  }
  
  /**
   * Keeps the hitBox on the sprite on every call. The zone box is placed again only in phase 3,
   * centred on the sprite with 2 extra pixels on each side: tier 2 with width 20 gives x = posX -
   * 7 and width 34.
   */
  private void placeZone()
  {
    this.hitBox.setPosition(this.posX + 1, this.posY + 1);
    if (this.phase == 3) {
      this.zoneBox.setBounds(this.posX - (this.zoneW - this.width) / 2 - 2, this.posY - (this.zoneH - this.height) / 2 - 2, this.zoneW + 4, this.zoneH + 4);
    }
  }
  
  /**
   * Spawns a Ball in the first free slot, 4 pixels left of the sprite and 2/5 of the way down its
   * height (6 for height 15). With all five slots in use, nothing is fired.
   */
  public void fire()
  {
    System.out.println("fire   ");
    for (int i = 0; i < this.bones.length; i++) {
      if (this.bones[i] == null)
      {
        this.bones[i] = new Ball(this.posX - 4, this.posY + this.height * 2 / 5);
        this.bones[i].reset();
        System.out.println("bone   " + i);
        break;
      }
    }
  }
  
  /**
   * Fires only while the fighter is right of leftBound. For non-negative accuracy the test comes
   * down to rr < accuracy / 2: accuracy 6 fires when randomInt(19) gives a value below 3, and
   * accuracy 0 or 1 sets that limit to 0.
   */
  public void maybeFire(int leftBound)
  {
    if (this.posX > leftBound)
    {
      int rr = GameCanvas.randomInt(25 - this.accuracy);
      System.out.println("rr  " + rr + "  iQ" + this.accuracy);
      if ((rr < this.accuracy) && (rr < this.accuracy / 2)) {
        fire();
      }
    }
  }
  
  /**
   * Applies the state push, the clamps, the sub-pixel step and the screen bounds, then draws.
   * Returns 1 when playFrames returns 1, and 0 otherwise, including when not running or blinked
   * off.
   */
  public int moveAndDraw(Graphics g, int[][] frames)
  {
    if (!this.running) {
      return 0;
    }
    if (this.speed != 0) {
      // States 1 and 2 push vSpeed, which moves posY. States 3 and 4 push hSpeed, which moves
      // posX.
      switch (this.state)
      {
      case 1: 
        this.vSpeed -= this.speed;
        break;
      case 2: 
        this.vSpeed += this.speed;
        break;
      case 3: 
        this.hSpeed -= this.speed;
        break;
      case 4: 
        this.hSpeed += this.speed;
      }
    }
    // hSpeed is clamped to -11..13 and vSpeed to -7..7. The values 14 and 15 set elsewhere are cut
    // to 13 here.
    if (this.hSpeed > 13) {
      this.hSpeed = 13;
    }
    if (this.hSpeed < -11) {
      this.hSpeed = -11;
    }
    if (this.vSpeed > 7) {
      this.vSpeed = 7;
    }
    if (this.vSpeed < -7) {
      this.vSpeed = -7;
    }
    // Speeds are in tenths of a pixel, and the remainder carries over: hSub 0 plus 13 gives dx 1
    // and hSub 3. Java % keeps the sign, so -11 gives dx -1 and hSub -1.
    this.hSub += this.hSpeed;
    int dx = this.hSub / 10;
    this.hSub %= 10;
    
    this.vSub += this.vSpeed;
    int dy = this.vSub / 10;
    this.vSub %= 10;
    // A killed fighter keeps its speeds but does not move while it flashes.
    if (this.killed)
    {
      dx = 0;
      dy = 0;
    }
    this.posX += dx;
    this.posY += dy;
    // Only a flying fighter bounces off the left edge (hSpeed 14, cut to 13 on the next call) or
    // is held inside the right edge; other fighters are not held at the right.
    if (this.posX <= 0)
    {
      this.posX = 0;
      if (this.flying) {
        this.hSpeed = 14;
      }
    }
    if ((this.posX > GameConfig.screenWidth - this.width) && 
      (this.flying))
    {
      this.hSpeed = 0;
      this.posX = (GameConfig.screenWidth - this.width);
    }
    // posY is kept between seaTop and mapBottom - height.
    if (this.posY < GameConfig.seaTop) {
      this.posY = GameConfig.seaTop;
    }
    if (this.posY + this.height > GameConfig.mapBottom) {
      this.posY = (GameConfig.mapBottom - this.height);
    }
    if (!this.hurt)
    {
      if (playFrames(g, this.image, this.posX + ClipDrawer.drawOffsetX, this.posY + ClipDrawer.drawOffsetY, frames, this.width, this.height) == 1) {
        return 1;
      }
    }
    else
    {
      // While hurt, the sprite is drawn only on every fourth tick, which makes it blink. The end
      // test runs only on undrawn ticks, so it first passes on tick 33. reset clears dead, which
      // is why dead is set after reset.
      this.hurtTimer += 1;
      if (this.hurtTimer % 4 != 0)
      {
        if (this.hurtTimer > 32)
        {
          this.hurtTimer = 0;
          this.hurt = false;
          if (this.killed)
          {
            System.out.println("die");
            this.killed = false;
            reset();
            this.dead = true;
          }
        }
        return 0;
      }
      if (playFrames(g, this.image, this.posX + ClipDrawer.drawOffsetX, this.posY + ClipDrawer.drawOffsetY, frames, this.width, this.height) == 1) {
        return 1;
      }
    }
    return 0;
  }
  
  /**
   * Moves and draws by state, then always draws the zone, places the boxes again and draws or
   * frees the shots, even in states that draw no sprite.
   */
  public void draw(Graphics g)
  {
    switch (this.state)
    {
    case -1: 
      // moveToward returns 2 or more only on the call where both x and y reach (30, 110); the
      // fighter then switches to idle state 0.
      if (moveToward(g, this.image, shapeFrames[this.shape], this.width, this.height, 30, 110, 2, 2) > 1) {
        setState(0);
      }
      break;
    case 2: 
    case 1: 
    case 6: 
      if (this.hSpeed != 0) {
        if (this.hSpeed > 0) {
          this.hSpeed -= this.friction;
        } else {
          this.hSpeed += this.friction;
        }
      }
      // falls through: these states also get vertical friction and move
    case 3: case 4: 
      // State 6 falls through from above and gets friction on both speeds. States 1 and 2 get it
      // only on hSpeed.
      if ((this.state > 2) && (this.vSpeed != 0)) {
        if (this.vSpeed > 0) {
          this.vSpeed -= this.friction;
        } else {
          this.vSpeed += this.friction;
        }
      }
      moveAndDraw(g, shapeFrames[this.shape]);
      break;
    case 8: 
      // Draws on frames 1, 5, 9 and 13, and ends once frame passes 15.
      this.frame += 1;
      if (this.frame % 4 == 1) {
        playFrames(g, this.image, this.posX, this.posY, shapeFrames[this.shape], this.width, this.height);
      }
      if (this.frame > 15)
      {
        this.frame = 0;
        // dying must be cleared before setState(0), or setState would ignore the change.
        this.dying = false;
        setState(0);
        if (this.type == 0)
        {
          // Restores the shape-3 rows changed when state 8 began, using this fighter's height.
          shapeFrames[this.shape][0][1] = 0;
          shapeFrames[this.shape][0][2] = 8;
          shapeFrames[this.shape][1][1] = this.height;
          shapeFrames[this.shape][1][2] = 12;
        }
        if (this.killed)
        {
          System.out.println("die");
          this.killed = false;
          reset();
          this.dead = true;
        }
      }
      break;
    }
    drawZone(g);
    placeZone();
    // Freeing finished shots here is what lets fire reuse their slots.
    for (int i = 0; i < this.bones.length; i++) {
      if (this.bones[i] != null)
      {
        if (this.bones[i].finished == 1)
        {
          this.bones[i] = null;
          System.out.println("null;" + i + "  type " + this.type);
        }
        else
        {
          this.bones[i].drawState(g, GameCanvas.hudImage);
        }
      }
    }
  }
  
  /**
   * Marks the fighter hurt. With aboutToDie true, it is reset and flagged dead when the hurt
   * flashing ends in moveAndDraw.
   */
  public void setDying(boolean aboutToDie)
  {
    this.killed = aboutToDie;
    this.hurt = true;
  }
  
  /**
   * Phase 3 means the zone is active: placeZone, drawZone and collideWith use zoneBox only then.
   */
  public int phase = 0;
  private int zoneW = 0;
  private int zoneH = 0;
  /**
   * Counts drawZone calls between frames of the zone effect.
   */
  private int animFrame = 0;
  /**
   * Zone effect frame tables, one for each tier from 1 to 3, indexed by tier - 1.
   */
  private static int[][][] zoneFrames = { { { 47, 29, 1 } }, { { 47, 0, 1 } }, { { 0, 0, 1 } } };
  
  /**
   * Every call restarts effect. Phase 3 sizes the zone by tier; tier 0 and every other phase keep
   * the previous size. think enters phase 3 only for type 0, whose tier is 2.
   */
  public void setPhase(int newPhase)
  {
    this.phase = newPhase;
    
    this.effect.start();
    switch (newPhase)
    {
    case 3: 
      this.animFrame = 0;
      switch (this.tier)
      {
      case 1: 
        this.zoneW = 19;
        this.zoneH = 19;
        break;
      case 2: 
        this.zoneW = 30;
        this.zoneH = 29;
        break;
      case 3: 
        this.zoneW = 47;
        this.zoneH = 39;
      }
      break;
    }
  }
  
  /**
   * The zone effect is drawn only on every fourth call, centred on the sprite: tier 2 with width
   * 20 shifts it 5 pixels left.
   */
  public void drawZone(Graphics g)
  {
    setClipBounds(0, 20, GameConfig.screenWidth, GameConfig.screenHeight - 44);
    switch (this.phase)
    {
    case 3: 
      this.animFrame += 1;
      if (this.animFrame >= 4)
      {
        this.effect.playFrames(g, GameCanvas.powerUpImages[2], this.posX - (this.zoneW - this.width) / 2, this.posY - (this.zoneH - this.height) / 2, zoneFrames[(this.tier - 1)], this.zoneW, this.zoneH);
        this.animFrame = 0;
      }
      break;
    }
  }
  
  /**
   * For type 0 the zone is dropped on each call, and randomInt(8) - accuracy picks the action:
   * with accuracy 5, a draw of 5 or 7 tries to fire and a draw of 6 opens the zone. Then every
   * type aims when randomInt(10) < accuracy, and otherwise may make an attack run.
   */
  public void think(int nearestX, int nearestY)
  {
    if (this.type == 0)
    {
      setPhase(0);
      switch (GameCanvas.randomInt(8) - this.accuracy)
      {
      case 0: 
      case 2: 
        maybeFire(nearestX);
        break;
      case 1: 
        this.thunder = 1;
        setPhase(3);
        System.out.println("dianyu"); }
    }
    if (GameCanvas.randomInt(10) < this.accuracy) {
      aimAt(nearestX, nearestY);
    }
    else {
      attackOrMove();
    }
  }
  
  /**
   * Unless the first draw is 0, nothing changes. On 0 the fighter heads left at hSpeed -11 and
   * drifts up or down with vSpeed from randomInt(6) - 3, or dashes left in state 3 at -12, which
   * moveAndDraw cuts to -11. The speeds are set even when setState ignores the state.
   */
  private void attackOrMove()
  {
    if (GameCanvas.randomInt(3) == 0)
    {
      this.hSpeed = -11;
      switch (GameCanvas.randomInt(3) + 1)
      {
      case 1: 
        setState(1);
        this.vSpeed = (GameCanvas.randomInt(6) - 3);
        break;
      case 2: 
        setState(2);
        this.vSpeed = (GameCanvas.randomInt(6) - 3);
        break;
      case 3: 
        setState(3);
        this.hSpeed = -12;
        break;
      }
    }
  }
  
  /**
   * The vSpeed set here is only a starting value: states 1 and 2 add to or subtract from it on
   * every moveAndDraw call, up to the clamp of 7 either way.
   */
  private void aimAt(int nearestX, int nearestY)
  {
    this.hSpeed = -11;
    // A target 10 or more below sets vSpeed to a sixth of the gap: a gap of 42 gives 7.
    if (nearestY - this.posY >= 10)
    {
      setState(2);
      this.vSpeed = ((nearestY - this.posY) / 6);
    }
    else
    {
      // Otherwise a coin toss picks either state 1 or 2 with vSpeed a sixth of the gap (a target
      // 30 above gives -5), or a dash left.
      if (GameCanvas.randomInt(2) == 0)
      {
        setState(GameCanvas.randomInt(2) + 1);
        this.vSpeed = ((nearestY - this.posY) / 6);
      }
      else
      {
        setState(3);
        // moveAndDraw cuts this to -11.
        this.hSpeed = -13;
      }
    }
  }
  
  public void decide(int x, int y, int intel)
  {
    // Of the types setType knows, 37 and 38 try to fire on each call unless killed.
    if ((this.type > 36) && (this.type != 45) && (!this.killed))
    {
      System.out.println("fire");
      maybeFire(x);
    }
    // If the target is level with or right of the fighter, or the fighter is at the left edge, it
    // retreats with hSpeed 15, which moveAndDraw cuts to 13.
    if ((x > this.posX - 3) || (this.posX < 5))
    {
      setState(4);
      this.hSpeed = 15;
      return;
    }
    // Within 5 pixels of the bottom or the top bound, the fighter steers back with a random
    // vSpeed.
    if (this.posY + this.height > GameConfig.mapBottom - 5)
    {
      // State 1 pushes vSpeed down on each call, so the fighter turns upward whatever random
      // starting speed it gets; state 2 below does the opposite.
      setState(1);
      this.vSpeed = (GameCanvas.randomInt(8) - 3);
    }
    else if (this.posY < GameConfig.seaTop + 5)
    {
      setState(2);
      this.vSpeed = (GameCanvas.randomInt(8) - 3);
    }
    else
    {
      // Type 36 gets an extra chance to aim. A larger intel narrows the random range: intel 8 uses
      // randomInt(6), where 1 stops, 2 aims, 3 or 4 retreats and any other value goes to
      // attackOrMove.
      if ((this.type == 36) && (GameCanvas.randomInt(10 - intel / 2) <= this.accuracy / 2))
      {
        aimAt(x, y);
        return;
      }
      switch (GameCanvas.randomInt(10 - intel / 2))
      {
      case 1: 
        this.vSpeed = (this.hSpeed = 0);
        break;
      case 2: 
        aimAt(x, y);
        break;
      case 3: 
      case 4: 
        setState(4);
        this.hSpeed = 15;
        break;
      default: 
        attackOrMove();
      }
    }
  }
  
  /**
   * Runs the tests in a fixed order and returns at the first result: fish shots on the hit box (1,
   * 6 for a flying fighter out of health, 8 for another fighter out of health, which is reset),
   * this fighter's shots on the fish (4), turret shots (-1 to -6 by kind), the shock box, the zone
   * (3), the fish's top box (2 or 5) and the bodies (3 or 7). A 0 returned inside any test skips
   * every later test.
   */
  public int collideWith(Fish fish, Turret[] ts)
  {
    for (int i = 0; i < fish.bones.length; i++)
    {
      if ((fish.bones[i] != null) && (!fish.bones[i].launched))
      {
        // A hurt fighter ignores fish shots, and this return also skips every later test.
        if (this.hurt) {
          return 0;
        }
        if (Box.intersects(fish.bones[i].box, this.hitBox))
        {
          fish.bones[i].setState(2);
          
          this.health -= 1;
          if (this.health < 1)
          {
            if (this.flying) {
              return 6;
            }
            reset();
            return 8;
          }
          return 1;
        }
      }
      // The same index i walks this fighter's bones and each turret's boxes, so both are checked
      // only up to fish.bones.length.
      if ((this.bones[i] != null) && (!this.bones[i].launched))
      {
        if (fish.animating) {
          return 0;
        }
        if (Box.intersects(this.bones[i].box, fish.hitbox))
        {
          this.bones[i].setState(2);
          this.bones[i].start();
          if (this.bones[i].posY + Ball.hitHeight > GameConfig.mapBottom) {
            this.bones[i].posY = (GameConfig.mapBottom - Ball.hitHeight);
          }
          // A fish in mode 2 loses that mode instead of taking the hit: shieldFlag, mode and
          // weaponType go to 0 and animating is set, which the tests here treat as immunity. The
          // zone and body tests do the same.
          if (fish.mode == 2)
          {
            fish.shieldFlag = 0;
            fish.mode = 0;
            GameCanvas.weaponType = 0;
            fish.setMode(fish.mode);
            fish.animating = true;
            return 0;
          }
          return 4;
        }
      }
      for (int j = 0; j < ts.length; j++) {
        // Kinds 0, 1 and 4 use up the turret shot by updating it and zeroing its box, so the width
        // test skips that box afterward; kinds 2 and 3 leave the shot in place.
        if ((ts[j].loaded) && (i < ts[j].boxes.length) && (ts[j].boxes[i].width > 0) && (Box.intersects(ts[j].boxes[i], this.hitBox))) {
          switch (ts[j].kind)
          {
          case 2: 
            return -3;
          case 0: 
            ts[j].shots[i].update();
            ts[j].boxes[i].setBounds(0, 0, 0, 0);
            ts[j].shots[i].setPosition(0, 0);
            return -1;
          case 4: 
            ts[j].shots[i].update();
            ts[j].boxes[i].setBounds(0, 0, 0, 0);
            ts[j].shots[i].setPosition(0, 0);
            return -6;
          case 1: 
            ts[j].shots[i].update();
            ts[j].boxes[i].setBounds(0, 0, 0, 0);
            ts[j].shots[i].setPosition(0, 0);
            return -2;
          case 3: 
            return -5;
          }
        }
      }
    }
    // Shock: a non-flying fighter is reset and gives 0. A flying one loses 2 health and gives 6 at
    // 0 or below; otherwise it starts flashing and the later tests still run.
    if ((fish.mode == 3) && (Box.intersects(fish.shockBox, this.hitBox)))
    {
      if (!this.flying)
      {
        reset();
        return 0;
      }
      if (this.hurt) {
        return 0;
      }
      this.health -= 2;
      if (this.health < 1) {
        return 6;
      }
      setDying(false);
    }
    if (this.phase == 3) {
      if (fish.animating) {
        return 0;
      }
      if (Box.intersects(fish.hitbox, this.zoneBox)) {
        if (fish.mode == 2)
        {
          fish.shieldFlag = 0;
          fish.mode = 0;
          GameCanvas.weaponType = 0;
          fish.setMode(fish.mode);
          fish.animating = true;
          return 0;
        }
        return 3;
      }
    }
    if ((this.type != 45) && (Box.intersects(fish.topBox, this.hitBox)))
    {
      // A fish above this tier removes the fighter (2). At an equal or lower level only mode 1
      // does, and a flying fighter instead loses 3 health (6 when it runs out, else 5 and it
      // flashes).
      if (fish.level > this.tier)
      {
        reset();
        return 2;
      }
      if (fish.mode == 1) {
        if (this.flying)
        {
          if (this.hurt) {
            return 0;
          }
          this.health -= 3;
          if (this.health < 1) {
            return 6;
          }
          setDying(false);
          return 5;
        }
        reset();
        return 2;
      }
    }
    if (Box.intersects(fish.hitbox, this.hitBox))
    {
      if ((fish.animating) || (this.hurt)) {
        return 0;
      }
      if ((fish.mode == 2) && (this.tier >= fish.level))
      {
        fish.shieldFlag = 0;
        fish.mode = 0;
        GameCanvas.weaponType = 0;
        fish.setMode(fish.mode);
        fish.animating = true;
        return 0;
      }
      // Body contact: after the mode-2 test, type 45 always gives 7, and other types give 3 only
      // when their tier is at least the fish's level.
      if (this.type == 45) {
        return 7;
      }
      if (this.tier >= fish.level) {
        return 3;
      }
    }
    return 0;
  }
}
