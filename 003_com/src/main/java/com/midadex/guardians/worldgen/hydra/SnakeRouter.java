package com.midadex.guardians.worldgen.hydra;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.class_2350;
import net.minecraft.class_5819;

import org.jetbrains.annotations.Nullable;

/**
 * Depth-first routing over the hall grid. Candidates with fewer free neighbours of their own are tried first
 * (Warnsdorff's rule), and a lookahead drops any step from which a goal can no longer be reached at the
 * minimum length.
 */
public final class SnakeRouter {
    /** Chance that a candidate list ignores neighbour degree. */
    private static final float WANDER_CHANCE = 0.3F;

    private final HallGrid grid;
    private final class_5819 random;
    private final float turnBias;
    private final int iterationCap;

    public SnakeRouter(HallGrid grid, class_5819 random, float turnBias, int iterationCap) {
        this.grid = grid;
        this.random = random;
        this.turnBias = turnBias;
        this.iterationCap = iterationCap;
    }

    /**
     * Candidates are ranked once when the frame is pushed. next indexes the one to try on the next
     * visit.
     */
    private static final class Frame {
        final Cell cell;
        final List<Cell> candidates;
        int next;

        Frame(Cell cell, List<Cell> candidates) {
            this.cell = cell;
            this.candidates = candidates;
        }
    }

    /**
     * Finds a simple path of free cells from {@code start} ending on one of {@code goals}, with at least
     * {@code minLength} cells. {@code blocked} cells are off-limits. Empty if none is found within the
     * iteration cap.
     */
    public Optional<List<Cell>> route(Cell start, Set<Cell> blocked, Set<Cell> goals, int minLength) {
        Set<Cell> visited = new HashSet<>();
        List<Cell> path = new ArrayList<>();
        ArrayDeque<Frame> stack = new ArrayDeque<>();
        // visited always mirrors path, so it is undone in step with it when backtracking.
        visited.add(start);
        path.add(start);
        stack.push(new Frame(start, candidates(start, null, visited, blocked, goals, path.size(), minLength)));

        int iterations = 0;
        while (!stack.isEmpty()) {
            // Every pass counts, including pops and skipped candidates, so the cap bounds total
            // work, not path length.
            if (++iterations > iterationCap) {
                return Optional.empty();
            }
            Frame frame = stack.peek();
            // Once all candidates are used up, the cell is unwound. Popping the start frame
            // empties the stack and ends the search.
            if (frame.next >= frame.candidates.size()) {
                stack.pop();
                visited.remove(frame.cell);
                path.remove(path.size() - 1);
                continue;
            }
            Cell next = frame.candidates.get(frame.next++);
            if (visited.contains(next)) {
                continue;
            }
            visited.add(next);
            path.add(next);
            // A goal reached before minLength is walked through like any free cell, and the path
            // may end on a later goal.
            if (goals.contains(next) && path.size() >= minLength) {
                // Copied because path keeps being mutated.
                return Optional.of(List.copyOf(path));
            }
            // The step's direction feeds the turn preference of the next ranking.
            class_2350 heading = frame.cell.toward(next);
            stack.push(new Frame(next, candidates(next, heading, visited, blocked, goals, path.size(), minLength)));
        }
        return Optional.empty();
    }

    /** BFS shortest path to the nearest goal; just {@code start} if no goal is reachable. */
    public List<Cell> shortestPath(Cell start, Set<Cell> blocked, Set<Cell> goals) {
        Map<Cell, Cell> parent = new HashMap<>();
        ArrayDeque<Cell> queue = new ArrayDeque<>();
        // Mapping start to itself marks it seen and stops the walk back at start. start itself is
        // not checked against bounds or blocked.
        parent.put(start, start);
        queue.add(start);
        Cell end = null;
        while (!queue.isEmpty()) {
            Cell cur = queue.poll();
            if (goals.contains(cur)) {
                end = cur;
                break;
            }
            for (class_2350 d : Cell.HORIZONTAL) {
                Cell n = cur.offset(d);
                if (grid.inBounds(n) && !blocked.contains(n) && !parent.containsKey(n)) {
                    parent.put(n, cur);
                    queue.add(n);
                }
            }
        }
        if (end == null) {
            // Also returned when start is itself a goal, so a one-cell result does not show which
            // case happened.
            return List.of(start);
        }
        List<Cell> path = new ArrayList<>();
        for (Cell c = end; !c.equals(start); c = parent.get(c)) {
            path.add(c);
        }
        path.add(start);
        Collections.reverse(path);
        return path;
    }

    /** A scoring record for one candidate neighbour. */
    private record Ranked(Cell cell, int degree, int turnKey, int tiebreak) {
    }

    private List<Cell> candidates(Cell cur, @Nullable class_2350 heading, Set<Cell> visited, Set<Cell> blocked,
                                  Set<Cell> goals, int pathSize, int minLength) {
        // Both draws happen on every call, and one more per viable candidate. Changing them shifts
        // the whole random sequence.
        boolean wander = random.method_43057() < WANDER_CHANCE;
        boolean preferTurn = random.method_43057() < turnBias;
        List<Ranked> ranked = new ArrayList<>();
        for (class_2350 d : Cell.HORIZONTAL) {
            Cell n = cur.offset(d);
            if (!isFree(n, visited, blocked)) {
                continue;
            }
            // Tentatively occupy the candidate for the lookahead.
            visited.add(n);
            boolean viable = isViable(n, visited, blocked, goals, pathSize + 1, minLength);
            int degree = viable ? freeNeighbours(n, visited, blocked) : 0;
            visited.remove(n);
            if (!viable) {
                continue;
            }
            // 0 sorts first: turning steps when preferTurn is set, straight steps otherwise.
            int turnKey = 0;
            if (heading != null) {
                boolean turns = (d != heading);
                turnKey = turns == preferTurn ? 0 : 1;
            }
            // A wander pass zeroes the degree term, collapsing ordering to turn preference + random tiebreak.
            ranked.add(new Ranked(n, wander ? 0 : degree, turnKey, random.method_43054()));
        }
        // Ascending degree tries dead-end-prone cells first. Before the first step heading is null
        // and every turnKey is 0.
        ranked.sort(Comparator.comparingInt(Ranked::degree)
                .thenComparingInt(Ranked::turnKey)
                .thenComparingInt(Ranked::tiebreak));
        List<Cell> out = new ArrayList<>(ranked.size());
        for (Ranked r : ranked) {
            out.add(r.cell());
        }
        return out;
    }

    /**
     * Lookahead: stepping onto {@code n} is viable if a goal is reachable through free cells and the path size
     * plus the free region still seen from {@code n} can reach the minimum length.
     */
    private boolean isViable(Cell n, Set<Cell> visited, Set<Cell> blocked, Set<Cell> goals,
                             int pathSizeWithN, int minLength) {
        // Stepping onto a goal that already meets the length needs no further search.
        if (goals.contains(n) && pathSizeWithN >= minLength) {
            return true;
        }
        Set<Cell> seen = new HashSet<>();
        ArrayDeque<Cell> queue = new ArrayDeque<>();
        boolean goalReached = false;
        for (class_2350 d : Cell.HORIZONTAL) {
            Cell m = n.offset(d);
            if (isFree(m, visited, blocked) && seen.add(m)) {
                queue.add(m);
            }
        }
        while (!queue.isEmpty()) {
            Cell c = queue.poll();
            if (goals.contains(c)) {
                goalReached = true;
            }
            for (class_2350 d : Cell.HORIZONTAL) {
                Cell m = c.offset(d);
                if (isFree(m, visited, blocked) && seen.add(m)) {
                    queue.add(m);
                }
            }
        }
        // seen.size() is an upper bound on how far the path can still grow. With a path size of 5,
        // 3 reachable cells and a minimum of 10, 8 < 10 is rejected. The search covers the whole
        // region rather than stopping at the first goal.
        return goalReached && pathSizeWithN + seen.size() >= minLength;
    }

    /** Free neighbours of {@code c}, reading {@code visited}/{@code blocked} in place (no copy). */
    private int freeNeighbours(Cell c, Set<Cell> visited, Set<Cell> blocked) {
        int count = 0;
        for (class_2350 d : Cell.HORIZONTAL) {
            if (isFree(c.offset(d), visited, blocked)) {
                count++;
            }
        }
        return count;
    }

    private boolean isFree(Cell c, Set<Cell> visited, Set<Cell> blocked) {
        return grid.inBounds(c) && !blocked.contains(c) && !visited.contains(c);
    }
}
