// Stand-in for Minecraft 1.21.1's PoseStack (host stub, not the game's code).
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

/** A stack of real JOML pose and normal matrices. */
public class PoseStack {
    private final Deque<Pose> stack = new ArrayDeque<>();

    public PoseStack() {
        stack.add(new Pose(new Matrix4f(), new Matrix3f()));
    }

    public void translate(double x, double y, double z) {
        translate((float) x, (float) y, (float) z);
    }

    public void translate(float x, float y, float z) {
        stack.getLast().pose.translate(x, y, z);
    }

    /**
     * Treats only exactly equal factors as uniform. Minecraft compares absolute values and flips
     * the normal by each factor's sign, so a mirror such as (-1, 1, 1) gives a different normal
     * here.
     */
    public void scale(float x, float y, float z) {
        Pose p = stack.getLast();
        p.pose.scale(x, y, z);
        if (x == y && y == z) {
            if (x < 0) p.normal.scale(-1);
        } else {
            p.normal.scale(1 / x, 1 / y, 1 / z);
        }
    }

    public void mulPose(Quaternionf q) {
        Pose p = stack.getLast();
        p.pose.rotate(q);
        p.normal.rotate(q);
    }

    public void pushPose() {
        Pose p = stack.getLast();
        stack.addLast(new Pose(new Matrix4f(p.pose), new Matrix3f(p.normal)));
    }

    public void popPose() {
        if (stack.size() <= 1) throw new IllegalStateException("Pose stack underflow");
        stack.removeLast();
    }

    public Pose last() {
        return stack.getLast();
    }

    public static final class Pose {
        final Matrix4f pose;
        final Matrix3f normal;

        Pose(Matrix4f pose, Matrix3f normal) {
            this.pose = pose;
            this.normal = normal;
        }

        public Matrix4f pose() {
            return pose;
        }

        public Matrix3f normal() {
            return normal;
        }
    }
}
