package app.scene4;

/** The lives refill product's check: the same as adding lives (a game manager's handler keeps them). */
public class LivesRefillCheck extends LivesAddCheck {
}
