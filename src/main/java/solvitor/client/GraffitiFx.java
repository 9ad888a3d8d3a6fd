package solvitor.client;

import solvitor.graffiti.Graffiti;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Spray particles: short streaks from the nozzle to the wall, dense enough to read as
 * a fan.
 */
public final class GraffitiFx {

    private GraffitiFx() {}

    /** Spawn a volley of three overspray droplets. */
    public static void spray(Player p, int rgb) {
        Minecraft mc = Minecraft.getInstance();
        // Particles exist only on the client, so other levels spawn nothing.
        if (!(p.level() instanceof ClientLevel level)) return;
        Vec3 look = p.getLookAngle();
        Vec3 hand = nozzle(mc, p);
        // Picks up to 5 blocks, ignoring fluids. On a miss the spray aims 3 blocks ahead.
        HitResult hit = p.pick(Graffiti.REACH, 1.0f, false);
        Vec3 to = hit instanceof BlockHitResult bh && hit.getType() == HitResult.Type.BLOCK
                ? bh.getLocation()
                : p.getEyePosition().add(look.scale(3.0));
        // Farther walls hit with a wider pattern.
        double spread = 0.03 + 0.04 * p.getEyePosition().distanceTo(to);
        for (int i = 0; i < 3; i++) {
            Vec3 aim = to.add((level.random.nextDouble() - 0.5) * spread * 2,
                    (level.random.nextDouble() - 0.5) * spread * 2,
                    (level.random.nextDouble() - 0.5) * spread * 2);
            mc.particleEngine.add(new SprayParticle(level, hand, aim, rgb));
        }
    }

    /**
     * Where the can's nozzle is. Own first person: a fixed offset in camera space,
     * where the held can renders. Otherwise: estimated beside and below the eyes from
     * the look direction.
     */
    private static Vec3 nozzle(Minecraft mc, Player p) {
        boolean left = p.getMainArm() == HumanoidArm.LEFT;
        var cam = mc.gameRenderer.getMainCamera();
        org.joml.Vector3f fwd = cam.getLookVector(), up = cam.getUpVector(), l = cam.getLeftVector();
        Vec3 f = new Vec3(fwd.x(), fwd.y(), fwd.z());
        Vec3 u = new Vec3(up.x(), up.y(), up.z());
        // Negating the camera's left vector gives its right.
        Vec3 r = new Vec3(-l.x(), -l.y(), -l.z());
        if (mc.options.getCameraType().isFirstPerson() && p == mc.player) {
            // Hand offset in camera space, scaled by the current FOV relative to a 70 degree one.
            double x = 0.63 * (left ? -1 : 1), y = -0.03, z = -0.785;
            // k is 1 at a 70 degree FOV and about 1.43 at 90. Only the sideways and vertical
            // offsets scale, and the forward offset stays 0.785.
            double k = Math.tan(Math.toRadians(mc.options.fov().get() / 2.0)) / Math.tan(Math.toRadians(35.0));
            return cam.getPosition().add(r.scale(x * k)).add(u.scale(y * k)).add(f.scale(-z));
        }
        // Other players and third person: the arm held forward, estimated off the look direction.
        Vec3 look = p.getLookAngle();
        Vec3 side = look.cross(new Vec3(0, 1, 0));
        // Looking straight up or down makes the cross product nearly zero. The fixed axis avoids
        // normalizing a zero vector.
        side = side.lengthSqr() < 1e-4 ? new Vec3(1, 0, 0) : side.normalize();
        return p.getEyePosition()
                .add(look.scale(0.6))
                .add(side.scale(left ? -0.32 : 0.32))
                .subtract(0, 0.35, 0);
    }

    /** One droplet, flying straight like overspray hanging in the air. */
    private static final class SprayParticle extends TextureSheetParticle {
        SprayParticle(ClientLevel level, Vec3 from, Vec3 to, int rgb) {
            super(level, from.x, from.y, from.z);
            // Flight time grows with distance, within limits, for a roughly constant speed.
            int ticks = Mth.clamp((int) Math.round(from.distanceTo(to) * 2.2), 3, 14);
            this.xd = (to.x - from.x) / ticks;
            this.yd = (to.y - from.y) / ticks;
            this.zd = (to.z - from.z) / ticks;
            this.lifetime = ticks;
            this.gravity = 0f;
            // A friction below 1 would slow the droplet and stop it short of its aim.
            this.friction = 1.0f; // no drag: a spray stream, not dust in air
            // Without physics the droplet passes through blocks instead of stopping on them.
            this.hasPhysics = false;
            this.quadSize = 0.035f + random.nextFloat() * 0.035f;
            this.rCol = (rgb >> 16 & 0xFF) / 255f;
            this.gCol = (rgb >> 8 & 0xFF) / 255f;
            this.bCol = (rgb & 0xFF) / 255f;
            this.roll = this.oRoll = random.nextFloat() * 6.2831855f; // overspray drops land spun
            // Each droplet takes one of five splat sprites.
            var sprite = net.minecraft.resources.ResourceLocation.fromNamespaceAndPath(
                    "glaidens_typography", "item/spray/splat_" + random.nextInt(5));
            // The splat sprites come from the block atlas, so the render type must stay
            // TERRAIN_SHEET, which draws from that atlas.
            setSprite(Minecraft.getInstance().getTextureAtlas(TextureAtlas.LOCATION_BLOCKS).apply(sprite));
        }

        @Override
        public net.minecraft.client.particle.ParticleRenderType getRenderType() {
            return net.minecraft.client.particle.ParticleRenderType.TERRAIN_SHEET;
        }
    }
}
