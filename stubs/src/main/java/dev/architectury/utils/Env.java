// Stand-in for Architectury's Env (which side the game runs as); only what this project uses.
package dev.architectury.utils;

public enum Env {
    CLIENT,
    SERVER
}
