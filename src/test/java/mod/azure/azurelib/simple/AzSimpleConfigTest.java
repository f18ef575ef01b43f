/*
 * Checks AzSimpleConfig by building configurations and reading back what build() returns. It
 * covers asset paths derived from the id and kind, state order and priority, movement detection,
 * item and block options, asset overrides, actions, layers, pose modifiers, global settings and
 * name checks. Most tests start from the shared ID and observe states through playing, which
 * mirrors a first-match scan of states(). Invalid input is checked with assertThrows, either on
 * the builder call itself or on build() when the problem only shows across calls.
 */
package mod.azure.azurelib.simple;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import mod.azure.azurelib.animation.AzAnimatorConfig;
import mod.azure.azurelib.animation.controller.AzBlendMode;
import mod.azure.azurelib.animation.play_behavior.AzPlayBehaviors;
import mod.azure.azurelib.animation.pose.AzPose;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_2586;
import net.minecraft.class_2960;

import org.junit.jupiter.api.Test;

class AzSimpleConfigTest {

    private static final class_2960 ID = new class_2960("mod", "golem");

    /**
     * Returns null when no state matches, so a failed lookup shows up as a null in assertEquals.
     */
    private static <T> String playing(AzSimpleConfig<T> config, T animatable) {
        return config.states().stream().filter(state -> state.condition().test(animatable)).findFirst().map(AzSimpleConfig.State::animation).orElse(null);
    }

    /**
     * The entity's field_42108.method_48566() returns walkSpeed, which the walk state and isMoving
     * read.
     */
    private static class_1309 living(float walkSpeed) {
        class_1309 entity = new class_1309();
        entity.field_42108.setSpeed(walkSpeed);
        return entity;
    }

    @Test
    void entityAssetsFollowTheConventions() {
        // shadow(-1f) reads back as 0, so a negative radius is clamped at zero, and scale(2f) sets
        // both width and height. narrow lets a configuration built for class_1297 be read with
        // class_1309 instances.
        AzSimpleConfig<class_1297> config = AzSimpleConfig.entity(ID).shadow(-1f).scale(2f).build();
        AzSimpleConfig<class_1309> narrowed = AzSimpleConfig.narrow(config);

        assertEquals(AzSimpleConfig.Kind.ENTITY, narrowed.kind());
        // For the id mod:golem and kind ENTITY, the model is geo/entity/golem.geo.json under that
        // namespace. The texture is textures/entity/golem.png and the animations are
        // animations/entity/golem.animation.json.
        assertEquals("mod:geo/entity/golem.geo.json", narrowed.modelLocation(living(0f)).toString());
        assertEquals("mod:textures/entity/golem.png", narrowed.textureLocation(living(0f)).toString());
        assertEquals("mod:animations/entity/golem.animation.json", narrowed.animationLocation(living(0f)).toString());
        assertEquals(0f, config.shadowRadius());
        assertEquals(2f, config.scaleWidth());
        assertEquals(2f, config.scaleHeight());
        assertEquals(3f, AzSimpleConfig.entity(ID).scale(2f, 3f).build().scaleHeight());
    }

    @Test
    void entityStatesPlayDeathThenCustomThenWalkThenIdle() {
        AzSimpleConfig<class_1309> config = AzSimpleConfig.<class_1309>entity(ID).idle("idle").walk("walk").death("death")
            .when(entity -> entity.method_23317() > 100, "charge").build();
        // Both entities have speed 0.5, so walk also matches them. Being at x 200, which is above
        // 100, makes charge win, and being dead makes death win. This follows because states run
        // in the order death, custom, walk, idle.
        class_1309 charging = living(0.5f);
        charging.setPosition(200, 0);
        class_1309 dead = living(0.5f);
        dead.setAlive(false);

        assertEquals("idle", playing(config, living(0f)));
        assertEquals("walk", playing(config, living(0.5f)));
        assertEquals("charge", playing(config, charging));
        assertEquals("death", playing(config, dead));
        // Index 0 is the death state, with priority Integer.MAX_VALUE, and it holds on its last
        // frame. Index 2, the walk state, loops.
        AzSimpleConfig.State<class_1309> death = config.states().get(0);
        assertEquals(Integer.MAX_VALUE, death.priority());
        assertSame(AzPlayBehaviors.HOLD_ON_LAST_FRAME, death.behavior());
        assertSame(AzPlayBehaviors.LOOP, config.states().get(2).behavior());

        // moving replaces the built-in movement test. An entity at x 0 with speed 0.5 therefore
        // idles, while charging, at x 200, walks.
        AzSimpleConfig<class_1309> custom = AzSimpleConfig.<class_1309>entity(ID).idle("idle").walk("walk").moving(entity -> entity.method_23317() > 0).build();
        assertEquals("idle", playing(custom, living(0.5f)));
        assertEquals("walk", playing(custom, charging));
    }

    @Test
    void isMovingReadsWalkSpeedOrHorizontalMovement() {
        // With a threshold of 0.15, a walk speed of 0.2 counts as moving and 0.1 does not. A
        // class_1297 has no walk speed, so the test instead moves its position away from
        // field_6014 and field_5969, both still 0. A z of 0.02 counts as moving; an x of 0.005
        // does not.
        assertTrue(AzSimpleConfig.isMoving(living(0.2f), 0.15f));
        assertFalse(AzSimpleConfig.isMoving(living(0.1f), 0.15f));
        class_1297 entity = new class_1297();
        entity.setPosition(0.0, 0.02);
        assertTrue(AzSimpleConfig.isMoving(entity, 0.15f));
        entity.setPosition(0.005, 0.0);
        assertFalse(AzSimpleConfig.isMoving(entity, 0.15f));

        // Even with a threshold of -1, speed 0.01 walks and speed 0 idles.
        AzSimpleConfig<class_1309> config = AzSimpleConfig.<class_1309>entity(ID).idle("idle").walk("walk").movementThreshold(-1f).build();
        assertEquals("walk", playing(config, living(0.01f)));
        assertEquals("idle", playing(config, living(0f)));
    }

    @Test
    void itemConfiguration() {
        // The when state, glow, sits at index 0, ahead of idle. Its condition is false, so idle
        // plays.
        AzSimpleConfig<class_1799> config = AzSimpleConfig.item(new class_2960("mod", "wand")).idle("idle").when(stack -> false, "glow")
            .newOffset(true).separateFirstPersonAnimator().scale(2f, 3f).build();

        assertEquals(AzSimpleConfig.Kind.ITEM, config.kind());
        assertEquals("mod:geo/item/wand.geo.json", config.modelLocation(new class_1799()).toString());
        assertTrue(config.newItemOffset());
        assertTrue(config.separateFirstPersonAnimator());
        assertEquals(2f, config.scaleWidth());
        assertEquals(3f, config.scaleHeight());
        assertEquals("glow", config.states().get(0).animation());
        assertEquals("idle", playing(config, new class_1799()));
    }

    @Test
    void blockConfiguration() {
        // As with items, the custom state glow comes first, but its false condition leaves spin
        // playing. scale(1.5f) also sets the height.
        AzSimpleConfig<class_2586> config = AzSimpleConfig.<class_2586>block(new class_2960("mod", "altar")).idle("spin").when(block -> false, "glow")
            .scale(1.5f).build();

        assertEquals(AzSimpleConfig.Kind.BLOCK, config.kind());
        assertEquals("mod:textures/block/altar.png", config.textureLocation(new class_2586()).toString());
        assertEquals(1.5f, config.scaleHeight());
        assertEquals("glow", config.states().get(0).animation());
        assertEquals("spin", playing(config, new class_2586()));
    }

    @Test
    void assetOverrides() {
        // Fixed ids are returned as the same instances, while function overrides receive the
        // animatable. method_5805() is true for a new entity, giving paths like m:true.
        class_2960 fixed = new class_2960("other", "fixed");
        AzSimpleConfig<class_1309> fixedIds = AzSimpleConfig.<class_1309>entity(ID).model(fixed).texture(fixed).animations(fixed).build();
        AzSimpleConfig<class_1309> functions = AzSimpleConfig.<class_1309>entity(ID).model(entity -> new class_2960("m", "" + entity.method_5805()))
            .texture(entity -> new class_2960("t", "" + entity.method_5805())).animations(entity -> new class_2960("a", "" + entity.method_5805())).build();

        assertSame(fixed, fixedIds.modelLocation(living(0f)));
        assertSame(fixed, fixedIds.textureLocation(living(0f)));
        assertSame(fixed, fixedIds.animationLocation(living(0f)));
        assertEquals("m:true", functions.modelLocation(living(0f)).toString());
        assertEquals("t:true", functions.textureLocation(living(0f)).toString());
        assertEquals("a:true", functions.animationLocation(living(0f)).toString());
    }

    @Test
    void customStates() {
        // Without a priority, a when state loops and does not interrupt actions. With a priority
        // of 5 it interrupts actions. NO_PRIORITY passed as an explicit priority is rejected.
        List<AzSimpleConfig.State<class_1799>> states = AzSimpleConfig.item(ID).when(stack -> true, "a").when(stack -> true, "b", AzPlayBehaviors.HOLD_ON_LAST_FRAME)
            .when(stack -> true, "c", AzPlayBehaviors.LOOP, 5).build().states();

        assertSame(AzPlayBehaviors.LOOP, states.get(0).behavior());
        assertFalse(states.get(0).interruptsActions());
        assertSame(AzPlayBehaviors.HOLD_ON_LAST_FRAME, states.get(1).behavior());
        assertEquals(5, states.get(2).priority());
        assertTrue(states.get(2).interruptsActions());
        assertThrows(IllegalArgumentException.class, () -> AzSimpleConfig.item(ID).when(stack -> true, "d", AzPlayBehaviors.LOOP, AzSimpleConfig.NO_PRIORITY));
    }

    @Test
    void actions() {
        // actions() keeps registration order: jump, then attack. transition(-5) is stored as 0 and
        // uninterruptible gives NEVER, while jump keeps the default ALWAYS. Looking up an unknown
        // name yields defaults (its own name as the animation, a null layer, transition -1)
        // without registering it.
        AzSimpleConfig<class_1799> config = AzSimpleConfig.item(ID).animation("jump")
            .animation("attack", action -> action.hold().priority(10).uninterruptible().layer("arms").transition(-5).speed(2.0))
            .layer("arms").endLayer().build();
        AzSimpleConfig.Action attack = config.action("attack");

        assertEquals(List.of("jump", "attack"), List.copyOf(config.actions().keySet()));
        assertTrue(attack.hold());
        assertEquals(10, attack.priority());
        assertEquals(AzSimpleInterruptPolicy.NEVER, attack.interruptPolicy());
        assertEquals("arms", attack.layer());
        assertEquals(0, attack.transitionLength());
        assertEquals(2.0, attack.speed());
        assertEquals(AzSimpleInterruptPolicy.ALWAYS, config.action("jump").interruptPolicy());
        AzSimpleConfig.Action unknown = config.action("unknown");
        assertEquals("unknown", unknown.animation());
        assertNull(unknown.layer());
        assertEquals(-1, unknown.transitionLength());
        assertFalse(config.actions().containsKey("unknown"));
        assertThrows(IllegalArgumentException.class, () -> AzSimpleConfig.item(ID).animation("x", action -> action.priority(AzSimpleConfig.NO_PRIORITY)));
    }

    @Test
    void layers() {
        // Weight 2 clamps to 1 and weight -1 clamps to 0, while fade(-3) becomes 0. On legs,
        // override after additive leaves OVERRIDE, so the last call wins. A when condition keeps
        // the layer automatic with that condition; always() makes it automatic with a null
        // condition.
        List<AzSimpleConfig.Layer<class_1799>> layers = AzSimpleConfig.item(ID)
            .layer("arms").animation("wave").bones("head").weight(2f).additive().fade(-3).when(stack -> false)
            .playBehavior(AzPlayBehaviors.HOLD_ON_LAST_FRAME).transition(4).speed(0.5).endLayer()
            .layer("legs").animation("walk").exceptBones("tail").weight(-1f).additive().override().always().endLayer()
            .build().layers();
        AzSimpleConfig.Layer<class_1799> arms = layers.get(0);
        AzSimpleConfig.Layer<class_1799> legs = layers.get(1);

        assertEquals("wave", arms.animation());
        assertTrue(arms.boneMask().covers("head"));
        assertFalse(arms.boneMask().covers("tail"));
        assertTrue(legs.boneMask().covers("head"));
        assertFalse(legs.boneMask().covers("tail"));
        assertEquals(1f, arms.weight());
        assertEquals(0f, legs.weight());
        assertEquals(AzBlendMode.ADDITIVE, arms.blendMode());
        assertEquals(AzBlendMode.OVERRIDE, legs.blendMode());
        assertEquals(0, arms.fadeTicks());
        assertTrue(arms.automatic());
        assertFalse(arms.condition().test(new class_1799()));
        assertSame(AzPlayBehaviors.HOLD_ON_LAST_FRAME, arms.behavior());
        assertEquals(4, arms.transitionLength());
        assertEquals(0.5, arms.speed());
        assertTrue(legs.automatic());
        assertNull(legs.condition());
    }

    @Test
    void buildRefusesInvalidLayers() {
        // build throws IllegalStateException for any of four cases. These are a repeated layer
        // name, the name base_controller, an automatic layer with no animation, and an action
        // naming a layer that was never declared.
        assertThrows(IllegalStateException.class, () -> AzSimpleConfig.item(ID).layer("arms").endLayer().layer("arms").endLayer().build());
        assertThrows(IllegalStateException.class, () -> AzSimpleConfig.item(ID).layer("base_controller").endLayer().build());
        assertThrows(IllegalStateException.class, () -> AzSimpleConfig.item(ID).layer("arms").always().endLayer().build());
        assertThrows(IllegalStateException.class, () -> AzSimpleConfig.item(ID).animation("wave", action -> action.layer("arms")).build());
    }

    @Test
    void poseModifiersRunInOrderAndBoneTransformsOnlyOnExistingBones() {
        List<String> calls = new ArrayList<>();
        class_1309 entity = living(0f);
        // Pose modifiers run in registration order, followed by bone transforms. The head callback
        // receives the same entity, an existing bone and partial tick 0.5. The tail callback never
        // runs because the pose lacks that bone. The second modifier keeps its id and its priority
        // of 5.
        AzSimpleConfig<class_1309> config = AzSimpleConfig.<class_1309>entity(ID).pose("first", pose -> calls.add("first"))
            .pose("second", pose -> calls.add("second"), 5)
            .boneTransform("head", (animatable, bone, partialTick) -> calls.add("head " + (animatable == entity) + ' ' + bone.exists() + ' ' + partialTick))
            .boneTransform("tail", (animatable, bone, partialTick) -> calls.add("tail"))
            .build();
        AzPose<class_1309> pose = new AzPose<>(entity, 0.5f, Set.of("head"));
        config.poseModifiers().forEach(entry -> entry.modifier().apply(pose));

        assertEquals(List.of("first", "second", "head true true 0.5"), calls);
        assertEquals("second", config.poseModifiers().get(1).id());
        assertEquals(5, config.poseModifiers().get(1).priority());
    }

    @Test
    void globalSettings() {
        // A bare build has transition -1, speed 1.0 and the shared default animator config.
        // transition(-3) reads back as 0, and animatorConfig rejects null with
        // NullPointerException.
        AzSimpleConfig<class_1799> defaults = AzSimpleConfig.item(ID).build();

        assertEquals(-1, defaults.transitionLength());
        assertEquals(1.0, defaults.animationSpeed());
        assertSame(AzAnimatorConfig.defaultConfig(), defaults.animatorConfig());
        assertEquals(0, AzSimpleConfig.item(ID).transition(-3).build().transitionLength());
        assertEquals(2.0, AzSimpleConfig.item(ID).speed(2.0).build().animationSpeed());
        assertThrows(NullPointerException.class, () -> AzSimpleConfig.item(ID).animatorConfig(null));
    }

    @Test
    void blankNamesAreRejected() {
        // One builder is reused across calls. Each naming method must reject a null, empty or
        // whitespace-only name with IllegalArgumentException.
        AzSimpleConfig.EntityBuilder<class_1309> builder = AzSimpleConfig.entity(ID);

        assertThrows(IllegalArgumentException.class, () -> builder.idle(" "));
        assertThrows(IllegalArgumentException.class, () -> builder.walk(""));
        assertThrows(IllegalArgumentException.class, () -> builder.death(null));
        assertThrows(IllegalArgumentException.class, () -> builder.when(entity -> true, " "));
        assertThrows(IllegalArgumentException.class, () -> builder.animation(""));
        assertThrows(IllegalArgumentException.class, () -> builder.layer(" "));
        assertThrows(IllegalArgumentException.class, () -> builder.pose("", pose -> {}));
        assertThrows(IllegalArgumentException.class, () -> builder.boneTransform(" ", (entity, bone, partialTick) -> {}));
    }
}
