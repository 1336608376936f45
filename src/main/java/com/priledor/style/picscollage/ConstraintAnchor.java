package com.priledor.style.picscollage;

/**
 * An anchor of a widget that can be connected to an anchor of another widget.
 */
public final class ConstraintAnchor {
  public ConstraintAnchor target;
  public SolverVariable solverVariable;
  public AnchorTracker tracker = new AnchorTracker(this);
  public int margin = 0;
  /**
   * -1 means no gone margin is set; getMargin only uses values of 0 or more.
   */
  int goneMargin = -1;
  int strength = Strength.STRONG;
  private int connectionType = ConnectionType.ABSOLUTE;
  int priority = 0;
  final ConstraintWidget owner;
  final Type type;

  public ConstraintAnchor(ConstraintWidget owner, Type type) {
    this.owner = owner;
    this.type = type;
  }

  /**
   * Reuses the existing variable after resetting it instead of allocating a new one.
   */
  public final void createSolverVariable() {
    if (solverVariable == null) {
      solverVariable = new SolverVariable(SolverVariable.Type.DEFAULT);
    } else {
      solverVariable.reset();
    }
  }

  /**
   * Margin to apply. 0 if this widget is gone. goneMargin if it is set and the target's widget is
   * gone. Otherwise margin.
   */
  public final int getMargin() {
    // 8 is the gone visibility
    if (this.owner.visibility == 8) {
      return 0;
    }
    if (this.goneMargin >= 0 && this.target != null
        && this.target.owner.visibility == 8) {
      return this.goneMargin;
    }
    return this.margin;
  }

  /**
   * Reset the anchor, allow it to be reinitialized.
   */
  public final void reset() {
    target = null;
    margin = 0;
    goneMargin = -1;
    strength = Strength.STRONG;
    priority = 0;
    connectionType = ConnectionType.ABSOLUTE;
    tracker.reset();
  }

  /**
   * Connect this ConstraintAnchor to another ConstraintAnchor.
   *
   * @param toAnchor    anchor we connect to
   * @param margin      margin used in the connection
   * @param goneMargin  gone-state margin used in the connection
   * @param strength    strength of the connection
   * @param priority    priority used for the connection
   * @param forceConnection if true, the connection is made without checking that it is valid
   * @return true if the connection has been made
   */
  public final boolean connect(ConstraintAnchor toAnchor, int margin, int goneMargin,
                                int strength, int priority, boolean forceConnection) {
    // A null anchor disconnects: target cleared, margins reset, strength STRONG and priority 2.
    if (toAnchor == null) {
      target = null;
      this.margin = 0;
      this.goneMargin = -1;
      this.strength = Strength.STRONG;
      this.priority = 2;
      return true;
    }
    // forceConnection skips the type compatibility check entirely.
    if (!forceConnection) {
      if (!isValidConnection(toAnchor)) {
        return false;
      }
    }
    target = toAnchor;
    // Negative margins are stored as 0; goneMargin is stored as given.
    if (margin > 0) {
      this.margin = margin;
    } else {
      this.margin = 0;
    }
    this.goneMargin = goneMargin;
    this.strength = strength;
    this.priority = priority;
    return true;
  }

  /**
   * @return true if this anchor is connected to another one as target
   */
  public final boolean isConnected() {
    return target != null;
  }

  /**
   * Check if two ConstraintAnchor fulfill the condition to be connected
   *
   * @param toAnchor ConstraintAnchor checked for connection
   * @return true if the connection is valid
   */
  private boolean isValidConnection(ConstraintAnchor toAnchor) {
    if (toAnchor == null) {
      return false;
    }
    Type from = toAnchor.type;
    Type to = this.type;
    // Anchors of the same type always connect, except BASELINE, which needs a baseline on both
    // widgets.
    if (from == to) {
      if (type == Type.BASELINE) {
        // a baseline connection needs a baseline on both widgets
        return toAnchor.owner.hasBaseline() && this.owner.hasBaseline();
      }
      return true;
    }
    switch (to) {
      case CENTER: {
        // CENTER to CENTER is handled above, so CENTER accepts the four side anchors.
        return from != Type.BASELINE && from != Type.CENTER_X && from != Type.CENTER_Y;
      }
      case LEFT:
      case RIGHT: {
        boolean isCompatible =
            from == Type.LEFT || from == Type.RIGHT;
        // A Guideline's CENTER_X can also be the target of a LEFT or RIGHT anchor.
        if (toAnchor.owner instanceof Guideline) {
          return isCompatible || from == Type.CENTER_X;
        }
        return isCompatible;
      }
      case TOP:
      case BOTTOM: {
        boolean isCompatible =
            from == Type.TOP || from == Type.BOTTOM;
        // A Guideline's CENTER_Y can also be the target of a TOP or BOTTOM anchor.
        if (toAnchor.owner instanceof Guideline) {
          return isCompatible || from == Type.CENTER_Y;
        }
        return isCompatible;
      }
      case BASELINE:
      case CENTER_X:
      case CENTER_Y:
      case NONE:
        return false;
      default:
    }
    // Reached only for a Type value with no case above.
    throw new AssertionError(type.name());
  }

  @Override
  public final String toString() {
    return owner.debugName + ":" + type.toString();
  }

  /**
   * The type of ConstraintAnchor
   */
  public enum Type {
    NONE,
    LEFT,
    TOP,
    RIGHT,
    BOTTOM,
    BASELINE,
    CENTER,
    CENTER_X,
    CENTER_Y
  }

  public static final class Strength {
    public static final int STRONG = 1;

    public static final int WEAK = 2;

    public static final int MEDIUM = 3;

    protected Strength() {
    }

    private static final int[] VALUES = {
        STRONG, WEAK, MEDIUM
    };
  }

  public static final class ConnectionType {
    public static final int ABSOLUTE = 1;

    public static final int RELAXED = 2;

    protected ConnectionType() {
    }

    private static final int[] VALUES = {
        ABSOLUTE, RELAXED
    };
  }
}
