/* Stand-in for the server API, which the registries here do not serve. */
package org.bukkit.util;

/** A mutable 3D vector: the arithmetic changes this vector and returns it, for chaining. */
public class Vector {
    private double x;
    private double y;
    private double z;

    public Vector(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }

    public Vector setY(double y) {
        this.y = y;
        return this;
    }

    public Vector multiply(double factor) {
        x *= factor;
        y *= factor;
        z *= factor;
        return this;
    }

    public Vector subtract(Vector other) {
        x -= other.x;
        y -= other.y;
        z -= other.z;
        return this;
    }

    public double lengthSquared() {
        return x * x + y * y + z * z;
    }

    public Vector normalize() {
        return multiply(1 / Math.sqrt(lengthSquared()));
    }

    @Override
    public String toString() {
        // Bukkit prints x,y,z unrounded; this stub rounds to two decimals.
        return String.format("(%.2f, %.2f, %.2f)", x, y, z);
    }
}
