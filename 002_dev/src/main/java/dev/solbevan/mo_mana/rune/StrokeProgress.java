package dev.solbevan.mo_mana.rune;

import net.minecraft.class_2487;

/**
 * A family's mastery progress: practice casts and wizard deaths, each capped at its goal.
 */
public final class StrokeProgress {
    /** Practice casts needed to complete practice. */
    public static final int PRACTICE_GOAL = 100;
    /** Wizard deaths needed to complete the wizard goal. */
    public static final int WIZARD_GOAL = 3;

    private int practiceCasts;
    private int wizardDeaths;

    public int practiceCasts() {
        return practiceCasts;
    }

    public int wizardDeaths() {
        return wizardDeaths;
    }

    public int addPractice() {
        // Capping at the goal means extra casts past 100 are not counted, and the return value
        // stays at 100.
        practiceCasts = Math.min(PRACTICE_GOAL, practiceCasts + 1);
        return practiceCasts;
    }

    public int addWizardDeath() {
        wizardDeaths = Math.min(WIZARD_GOAL, wizardDeaths + 1);
        return wizardDeaths;
    }

    public boolean practiceDone() {
        return practiceCasts >= PRACTICE_GOAL;
    }

    public boolean wizardsDone() {
        return wizardDeaths >= WIZARD_GOAL;
    }

    /** Sets raw values. Clamped to the goals. */
    public void set(int practiceCasts, int wizardDeaths) {
        // Negative and oversized saved values are clamped into 0 to the goal, so wizard deaths of
        // 7 load as 3.
        this.practiceCasts = Math.max(0, Math.min(PRACTICE_GOAL, practiceCasts));
        this.wizardDeaths = Math.max(0, Math.min(WIZARD_GOAL, wizardDeaths));
    }

    /** Clears all progress. */
    public void reset() {
        practiceCasts = 0;
        wizardDeaths = 0;
    }

    public boolean isEmpty() {
        return practiceCasts == 0 && wizardDeaths == 0;
    }

    /** Copies values from another record. */
    public void copyFrom(StrokeProgress other) {
        this.practiceCasts = other.practiceCasts;
        this.wizardDeaths = other.wizardDeaths;
    }

    public void write(class_2487 nbt) {
        nbt.method_10569("Practice", practiceCasts);
        nbt.method_10569("Wizards", wizardDeaths);
    }

    public void read(class_2487 nbt) {
        set(nbt.method_10550("Practice"), nbt.method_10550("Wizards"));
    }
}
