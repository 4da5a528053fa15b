// Stand-in for Minecraft's class_1914 (a trade offer: what the trader asks, what it sells, how often); only what this project uses.
package net.minecraft;

public record class_1914(class_9306 buyItem, class_1799 sellItem, int maxUses, int merchantExperience, float priceMultiplier) {
}
