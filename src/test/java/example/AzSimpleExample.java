/*
 * Builds one configuration through each of the entity, item and block factories of AzSimpleConfig
 * and prints what each reports. The entity run changes the entity's walk speed and alive flag
 * between printouts to show which state wins. It then looks up a registered and an unregistered
 * action, lists the layers with their bone masks, and runs the pose modifiers over a pose with two
 * bones. The playing helper takes the first state whose condition holds, so the order of states()
 * decides every printed result.
 */
package example;

import java.util.Set;

import mod.azure.azurelib.animation.pose.AzPose;
import mod.azure.azurelib.simple.AzSimpleConfig;

import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_2586;
import net.minecraft.class_2960;

/**
 * What a mod and the game do with the simple configuration API: a mod builds its configurations through
 * the factories, and the game reads them for its entities, items and block entities.
 */
public final class AzSimpleExample {

    public static void main(String[] args) {
        // The when condition reads field_42108.method_48566(), so run is chosen once that value is
        // above 0.6. The attack action names the upper_body layer, which the next line declares;
        // the tests show that build throws IllegalStateException when an action names a layer that
        // was never declared.
        AzSimpleConfig<class_1309> golem = AzSimpleConfig.<class_1309>entity(new class_2960("examplemod", "golem"))
            .idle("idle")
            .walk("walk")
            .death("death")
            .when(entity -> entity.field_42108.method_48566() > 0.6f, "run")
            .animation("attack", action -> action.priority(10).uninterruptible().layer("upper_body"))
            .layer("upper_body").animation("breathe").bones("head", "chest").additive().weight(0.5f).always().endLayer()
            .boneTransform("head", (entity, bone, partialTick) -> System.out.println("  head turned at partial tick " + partialTick))
            .boneTransform("tail", (entity, bone, partialTick) -> System.out.println("  tail wagged"))
            .shadow(0.7f)
            .build();

        class_1309 entity = new class_1309();
        System.out.println("entity " + golem.kind() + ": model " + golem.modelLocation(entity) + ", texture " + golem.textureLocation(entity)
            + ", animations " + golem.animationLocation(entity) + ", shadow " + golem.shadowRadius());
        // With speed 0 only idle matches; 0.3 gives walk; 0.9 gives run because custom states come
        // before walk in the list; after setAlive(false) death wins even though the speed is still
        // 0.9.
        System.out.println("  standing plays " + playing(golem, entity));
        entity.field_42108.setSpeed(0.3f);
        System.out.println("  walking plays " + playing(golem, entity));
        entity.field_42108.setSpeed(0.9f);
        System.out.println("  running plays " + playing(golem, entity));
        entity.setAlive(false);
        System.out.println("  dead plays " + playing(golem, entity));

        // jump is not registered, yet action still returns an Action holding defaults, so the
        // printout marks whether actions() actually contains the name.
        for (String name : new String[] {"attack", "jump"}) {
            AzSimpleConfig.Action action = golem.action(name);
            System.out.println("  action " + name + (golem.actions().containsKey(name) ? " (registered)" : " (defaults)") + ": priority "
                + action.priority() + ", interrupt " + action.interruptPolicy() + ", layer " + action.layer());
        }
        for (AzSimpleConfig.Layer<class_1309> layer : golem.layers()) {
            System.out.println("  layer " + layer.name() + ": animation " + layer.animation() + ", " + layer.blendMode() + ", weight " + layer.weight()
                + ", covers head " + layer.boneMask().covers("head") + ", covers tail " + layer.boneMask().covers("tail"));
        }
        // The pose has only head and chest, so the head transform prints and the tail transform
        // stays silent, because bone transforms run only for bones present in the pose.
        Set<String> bones = Set.of("head", "chest");
        AzPose<class_1309> pose = new AzPose<>(entity, 0.5f, bones);
        System.out.println("  posing a model with bones " + bones + ":");
        golem.poseModifiers().forEach(entry -> entry.modifier().apply(pose));

        AzSimpleConfig<class_1799> wand = AzSimpleConfig.item(new class_2960("examplemod", "wand")).idle("glow").newOffset(true).build();
        System.out.println("item " + wand.kind() + ": model " + wand.modelLocation(new class_1799()) + ", new offset " + wand.newItemOffset()
            + ", plays " + playing(wand, new class_1799()));

        // scale with one argument sets both scaleWidth and scaleHeight, here 1.5.
        AzSimpleConfig<class_2586> altar = AzSimpleConfig.<class_2586>block(new class_2960("examplemod", "altar")).idle("spin").scale(1.5f).build();
        System.out.println("block " + altar.kind() + ": texture " + altar.textureLocation(new class_2586()) + ", scale " + altar.scaleWidth()
            + ", plays " + playing(altar, new class_2586()));
    }

    /**
     * Answers nothing when no state's condition holds.
     */
    private static <T> String playing(AzSimpleConfig<T> config, T animatable) {
        return config.states().stream().filter(state -> state.condition().test(animatable)).findFirst().map(AzSimpleConfig.State::animation).orElse("nothing");
    }
}
