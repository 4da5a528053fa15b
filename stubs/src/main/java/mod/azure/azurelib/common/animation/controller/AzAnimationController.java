// Stand-in for AzureLib's AzAnimationController (one named animation track; records what it plays); only what this project uses.
package mod.azure.azurelib.common.animation.controller;

import mod.azure.azurelib.common.animation.AzAnimator;
import mod.azure.azurelib.common.animation.play_behavior.AzPlayBehavior;

public class AzAnimationController<T> {
    private final String name;
    private final int transitionLength;
    private String currentAnimation;
    private AzPlayBehavior behavior;
    private float speed = 1.0f;

    private AzAnimationController(String name, int transitionLength) {
        this.name = name;
        this.transitionLength = transitionLength;
    }

    public static <T> Builder<T> builder(AzAnimator<?, T> animator, String name) {
        return new Builder<>(name);
    }

    public String name() {
        return name;
    }

    public int transitionLength() {
        return transitionLength;
    }

    public String currentAnimation() {
        return currentAnimation;
    }

    public AzPlayBehavior behavior() {
        return behavior;
    }

    public float speed() {
        return speed;
    }

    /**
     * Only records the request: no keyframes are read and no bone moves, unlike AzureLib, whose
     * controller poses the bones from the animation.
     */
    public void play(String animation, AzPlayBehavior behavior, float speed) {
        this.currentAnimation = animation;
        this.behavior = behavior;
        this.speed = speed;
    }

    public void stop() {
        this.currentAnimation = null;
        this.behavior = null;
    }

    public static class Builder<T> {
        private final String name;
        private int transitionLength;

        private Builder(String name) {
            this.name = name;
        }

        public Builder<T> setTransitionLength(int ticks) {
            this.transitionLength = ticks;
            return this;
        }

        public AzAnimationController<T> build() {
            return new AzAnimationController<>(name, transitionLength);
        }
    }
}
