package mod.azure.azurelib.simple;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;

import mod.azure.azurelib.animation.AzAnimatorConfig;
import mod.azure.azurelib.animation.controller.AzBlendMode;
import mod.azure.azurelib.animation.controller.AzBoneMask;
import mod.azure.azurelib.animation.play_behavior.AzPlayBehavior;
import mod.azure.azurelib.animation.play_behavior.AzPlayBehaviors;
import mod.azure.azurelib.animation.pose.AzPoseBone;
import mod.azure.azurelib.animation.pose.AzPoseModifier;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_2586;
import net.minecraft.class_2960;
import net.minecraft.class_3532;

import org.jetbrains.annotations.Nullable;

/**
 * The immutable configuration of a simple entity, item or block entity, built through one of its
 * {@link Builder builders}.
 *
 * <p>It holds the asset locators (seeded from the resource-path conventions of the asset id), the
 * controller states, the registered actions, the secondary layers, the pose modifiers and the
 * renderer settings.
 *
 * @param <T> the animatable the configuration targets
 */
public final class AzSimpleConfig<T> {

    /**
     * The sentinel {@link State#priority()} of a state that cannot interrupt the
     * actions.
     */
    public static final int NO_PRIORITY = Integer.MIN_VALUE;

    /**
     * The default movement threshold above which an entity is considered to be walking.
     */
    public static final float DEFAULT_MOVEMENT_THRESHOLD = 0.15f;

    /**
     * The squared horizontal movement since the last tick a non-living entity must
     * exceed to be considered walking.
     */
    private static final double NON_LIVING_MOVEMENT_SQR = 1.0E-4;

    private final Kind kind;

    private final Function<T, class_2960> modelLocation;

    private final Function<T, class_2960> textureLocation;

    private final Function<T, class_2960> animationLocation;

    private final List<State<T>> states;

    private final Map<String, Action> actions;

    private final List<Layer<T>> layers;

    private final List<PoseEntry<T>> poseModifiers;

    /**
     * -1 when no default transition length was set on the builder.
     */
    private final int transitionLength;

    private final double animationSpeed;

    private final AzAnimatorConfig animatorConfig;

    private final float shadowRadius;

    private final float scaleWidth;

    private final float scaleHeight;

    private final boolean newItemOffset;

    private final boolean separateFirstPersonAnimator;

    private AzSimpleConfig(Builder<T, ?> builder, List<State<T>> states) {
        this.kind = builder.kind;
        this.modelLocation = builder.modelLocation;
        this.textureLocation = builder.textureLocation;
        this.animationLocation = builder.animationLocation;
        // The collections are copied so that changes to the builder after build do not reach this
        // configuration. List.copyOf also rejects null elements.
        this.states = List.copyOf(states);
        // Copying into a LinkedHashMap keeps the registration order of the actions in the
        // read-only view.
        this.actions = Collections.unmodifiableMap(new LinkedHashMap<>(builder.actions));
        this.layers = List.copyOf(builder.layers);
        this.poseModifiers = List.copyOf(builder.poseModifiers);
        this.transitionLength = builder.transitionLength;
        this.animationSpeed = builder.animationSpeed;
        this.animatorConfig = builder.animatorConfig;
        this.shadowRadius = builder.shadowRadius;
        this.scaleWidth = builder.scaleWidth;
        this.scaleHeight = builder.scaleHeight;
        this.newItemOffset = builder.newItemOffset;
        this.separateFirstPersonAnimator = builder.separateFirstPersonAnimator;
    }

    /**
     * {@return the given configuration viewed as one of a narrower animatable type}
     * <p>
     * The configuration only consumes its animatable, so reading a subtype through it is safe.
     */
    @SuppressWarnings("unchecked")
    public static <T> AzSimpleConfig<T> narrow(AzSimpleConfig<? super T> config) {
        // The cast is unchecked, and because of erasure nothing is verified at run time. The same
        // instance is returned.
        return (AzSimpleConfig<T>) config;
    }

    /**
     * {@return a builder of the configuration of an entity, its assets seeded from {@code id}}
     */
    public static <T extends class_1297> EntityBuilder<T> entity(class_2960 id) {
        return new EntityBuilder<>(id);
    }

    /**
     * {@return a builder of the configuration of an item, its assets seeded from {@code id}}
     */
    public static ItemBuilder item(class_2960 id) {
        return new ItemBuilder(id);
    }

    /**
     * {@return a builder of the configuration of a block entity, its assets seeded from {@code id}}
     */
    public static <T extends class_2586> BlockBuilder<T> block(class_2960 id) {
        return new BlockBuilder<>(id);
    }

    static class_2960 conventionPath(class_2960 id, Kind kind, String root, String suffix) {
        // The namespace and path come from the id, and the path may contain slashes. For example,
        // "mymod:mobs/goblin" with ENTITY, "geo" and ".geo.json" gives
        // "mymod:geo/entity/mobs/goblin.geo.json".
        return new class_2960(id.method_12836(), root + '/' + kind.folder() + '/' + id.method_12832() + suffix);
    }

    /**
     * {@return whether the entity is walking}
     * <p>
     * A living entity compares its walk animation speed against {@code threshold}; any other
     * entity compares its squared horizontal movement since the last tick against a small fixed
     * minimum.
     */
    public static boolean isMoving(class_1297 entity, float threshold) {
        if (entity instanceof class_1309 living) {
            // A living entity uses only the threshold test and ignores its position change. The
            // comparison is strict, so a threshold of 0 counts any positive value as walking.
            return living.field_42108.method_48566() > threshold;
        }

        // Only horizontal movement is measured: the current x and z minus the stored previous-tick
        // values. Vertical movement alone never counts as walking.
        double dx = entity.method_23317() - entity.field_6014;

        double dz = entity.method_23321() - entity.field_5969;

        // The comparison is strict, and the limit corresponds to 0.01 blocks per tick. Moving 0.01
        // along x and 0 along z gives 1.0E-4, which is not walking; moving 0.011 gives about
        // 1.21E-4, which is.
        return dx * dx + dz * dz > NON_LIVING_MOVEMENT_SQR;
    }

    public Kind kind() {
        return this.kind;
    }

    public class_2960 modelLocation(T animatable) {
        return this.modelLocation.apply(animatable);
    }

    public class_2960 textureLocation(T animatable) {
        return this.textureLocation.apply(animatable);
    }

    public class_2960 animationLocation(T animatable) {
        return this.animationLocation.apply(animatable);
    }

    public List<State<T>> states() {
        return this.states;
    }

    /**
     * @return the explicitly registered actions, keyed by animation name
     */
    public Map<String, Action> actions() {
        return this.actions;
    }

    /**
     * {@return the behaviour of {@code animation}}
     * <p>
     * Animations without a registered {@link Action} get {@link Action#defaults(String)}.
     *
     * @param animation the animation name
     */
    public Action action(String animation) {
        Action action = this.actions.get(animation);

        // A missing action produces a new default on every call. Nothing is stored in the map, so
        // actions() still lists only the explicit registrations.
        return action != null ? action : Action.defaults(animation);
    }

    /**
     * @return the secondary animation layers, in registration order
     */
    public List<Layer<T>> layers() {
        return this.layers;
    }

    /**
     * @return the procedural pose modifiers, in registration order
     */
    public List<PoseEntry<T>> poseModifiers() {
        return this.poseModifiers;
    }

    /**
     * {@return the default transition length, in ticks, or {@code -1} if none was set}
     */
    public int transitionLength() {
        return this.transitionLength;
    }

    public double animationSpeed() {
        return this.animationSpeed;
    }

    public AzAnimatorConfig animatorConfig() {
        return this.animatorConfig;
    }

    public float shadowRadius() {
        return this.shadowRadius;
    }

    public float scaleWidth() {
        return this.scaleWidth;
    }

    public float scaleHeight() {
        return this.scaleHeight;
    }

    public boolean newItemOffset() {
        return this.newItemOffset;
    }

    public boolean separateFirstPersonAnimator() {
        return this.separateFirstPersonAnimator;
    }

    /**
     * A controller state that plays an animation whenever a condition holds.
     *
     * <p>States are kept in registration order; the optional {@code idle} state is
     * implicitly registered last.
     *
     * @param animation the state's animation
     * @param condition the condition under which the state plays
     * @param behavior the play behaviour of the state
     * @param priority the state's priority, or
     *         {@link #NO_PRIORITY} if it cannot interrupt actions at all
     *
     * @param <T> the animatable the condition reads
     */
    public static final class State<T> {

        private final String animation;

        private final Predicate<T> condition;

        private final AzPlayBehavior behavior;

        private final int priority;

        public State(String animation, Predicate<T> condition, AzPlayBehavior behavior, int priority) {
            this.animation = animation;
            this.condition = condition;
            this.behavior = behavior;
            this.priority = priority;
        }

        public String animation() {
            return this.animation;
        }

        public Predicate<T> condition() {
            return this.condition;
        }

        public AzPlayBehavior behavior() {
            return this.behavior;
        }

        public int priority() {
            return this.priority;
        }

        /**
         * {@return whether this state may interrupt actions at all}
         * <p>
         * A {@link #NO_PRIORITY} state cannot.
         */
        public boolean interruptsActions() {
            // Only the exact sentinel is excluded. A negative priority such as -1 still counts as
            // interrupting.
            return this.priority != NO_PRIORITY;
        }
    }

    /**
     * The behaviour of one registered animation.
     *
     * @param animation the animation itself
     * @param hold whether the animation finishes by holding its last frame
     * @param priority the action's priority
     * @param interruptPolicy how the action may be interrupted
     * @param layer the layer the animation plays on ({@code null} for the
     *         base controller)
     * @param transitionLength the transition length to play it with, in ticks, or {@code -1} to
     *         use the default transition length
     * @param speed the playback speed multiplier
     */
    public static final class Action {

        private final String animation;

        private final boolean hold;

        private final int priority;

        private final AzSimpleInterruptPolicy interruptPolicy;

        @Nullable
        private final String layer;

        private final int transitionLength;

        private final double speed;

        public Action(String animation, boolean hold, int priority, AzSimpleInterruptPolicy interruptPolicy, @Nullable String layer, int transitionLength, double speed) {
            this.animation = animation;
            this.hold = hold;
            this.priority = priority;
            this.interruptPolicy = interruptPolicy;
            this.layer = layer;
            this.transitionLength = transitionLength;
            this.speed = speed;
        }

        public String animation() {
            return this.animation;
        }

        public boolean hold() {
            return this.hold;
        }

        public int priority() {
            return this.priority;
        }

        public AzSimpleInterruptPolicy interruptPolicy() {
            return this.interruptPolicy;
        }

        @Nullable
        public String layer() {
            return this.layer;
        }

        public int transitionLength() {
            return this.transitionLength;
        }

        public double speed() {
            return this.speed;
        }

        /**
         * {@return the behaviour of an animation without an explicit action}
         * <p>
         * Such an animation plays on the base controller without holding its last frame,
         * with priority {@code 0}, the {@link AzSimpleInterruptPolicy#ALWAYS} policy and the
         * default transition length.
         *
         * @param animation the animation
         */
        public static Action defaults(String animation) {
            // A transition length of -1 means the configuration's default transition length is
            // used.
            return new Action(animation, false, 0, AzSimpleInterruptPolicy.ALWAYS, null, -1, 0.0);
        }
    }

    /**
     * An additional, parallel animation layer of a model; see
     * {@link AzSimpleConfig.Builder#layer(String)}.
     *
     * @param name the unique layer name
     * @param animation the layer's animation
     * @param condition the condition the layer's animation plays under
     * @param automatic whether the layer drives itself from the animatable
     * @param boneMask the layer's bone mask
     * @param blendMode how the layer composes onto lower layers
     * @param weight the layer's base influence, between {@code 0} and {@code 1}
     * @param fadeTicks the fade time, in ticks
     * @param transitionLength the transition length of the layer's animation, or {@code -1} for the
     *         default transition length
     * @param speed the playback speed multiplier of the layer's animation
     * @param behavior the play behaviour of the layer's animation
     *
     * @param <T> the animatable the layer reads
     */
    public static final class Layer<T> {

        private final String name;

        @Nullable
        private final String animation;

        @Nullable
        private final Predicate<T> condition;

        private final boolean automatic;

        private final AzBoneMask boneMask;

        private final AzBlendMode blendMode;

        private final float weight;

        private final int fadeTicks;

        private final int transitionLength;

        private final double speed;

        private final AzPlayBehavior behavior;

        public Layer(String name, @Nullable String animation, @Nullable Predicate<T> condition, boolean automatic, AzBoneMask boneMask,
                     AzBlendMode blendMode, float weight, int fadeTicks, int transitionLength, double speed, AzPlayBehavior behavior) {
            this.name = name;
            this.animation = animation;
            this.condition = condition;
            this.automatic = automatic;
            this.boneMask = boneMask;
            this.blendMode = blendMode;
            this.weight = weight;
            this.fadeTicks = fadeTicks;
            this.transitionLength = transitionLength;
            this.speed = speed;
            this.behavior = behavior;
        }

        public String name() {
            return this.name;
        }

        @Nullable
        public String animation() {
            return this.animation;
        }

        @Nullable
        public Predicate<T> condition() {
            return this.condition;
        }

        public boolean automatic() {
            return this.automatic;
        }

        public AzBoneMask boneMask() {
            return this.boneMask;
        }

        public AzBlendMode blendMode() {
            return this.blendMode;
        }

        public float weight() {
            return this.weight;
        }

        public int fadeTicks() {
            return this.fadeTicks;
        }

        public int transitionLength() {
            return this.transitionLength;
        }

        public double speed() {
            return this.speed;
        }

        public AzPlayBehavior behavior() {
            return this.behavior;
        }
    }

    /**
     * A registered procedural pose modifier.
     *
     * @param id the stable modifier id
     * @param modifier the modifier
     * @param priority the modifier's priority
     *
     * @param <T> the animatable the modifier reads
     */
    public static final class PoseEntry<T> {

        private final String id;

        private final AzPoseModifier<T> modifier;

        private final int priority;

        public PoseEntry(String id, AzPoseModifier<T> modifier, int priority) {
            this.id = id;
            this.modifier = modifier;
            this.priority = priority;
        }

        public String id() {
            return this.id;
        }

        public AzPoseModifier<T> modifier() {
            return this.modifier;
        }

        public int priority() {
            return this.priority;
        }
    }

    /**
     * The shared, fluent part of the configuration builders: asset locations
     * with resource-path conventions, the controller state table and the
     * animator knobs.
     *
     * <p>Every resource path is seeded from these conventions:
     * <ul>
     *   <li>model: {@code <ns>:geo/<folder>/<path>.geo.json}</li>
     *   <li>texture: {@code <ns>:textures/<folder>/<path>.png}</li>
     *   <li>animation: {@code <ns>:animations/<folder>/<path>.animation.json}</li>
     * </ul>
     * where {@code <ns>}/{@code <path>} are taken from the asset id
     * and {@code <folder>} is the {@link Kind#folder() folder} of the kind.
     *
     * @param <T> the animatable the configuration targets
     * @param <B> the builder's own type, for fluent subclassing
     */
    public abstract static class Builder<T, B extends Builder<T, B>> {

        protected final Kind kind;

        private Function<T, class_2960> modelLocation;

        private Function<T, class_2960> textureLocation;

        private Function<T, class_2960> animationLocation;

        @Nullable
        protected String idleAnimation;

        protected final List<State<T>> customStates = new ArrayList<>();

        private final Map<String, Action> actions = new LinkedHashMap<>();

        private final List<Layer<T>> layers = new ArrayList<>();

        private final List<PoseEntry<T>> poseModifiers = new ArrayList<>();

        /**
         * -1 means unset. Since transition() clamps its argument to 0 or more, -1 can only remain
         * when transition() is never called; a negative argument gives 0, not "unset".
         */
        private int transitionLength = -1;

        private double animationSpeed = 1.0;

        private AzAnimatorConfig animatorConfig = AzAnimatorConfig.defaultConfig();

        /**
         * Defaults to 0; only EntityBuilder changes this value.
         */
        protected float shadowRadius;

        protected float scaleWidth = 1.0f;

        protected float scaleHeight = 1.0f;

        /**
         * Only ItemBuilder sets this; entity and block configurations always keep false.
         */
        protected boolean newItemOffset;

        /**
         * Only ItemBuilder sets this, and once set it cannot be turned off on the same builder.
         */
        protected boolean separateFirstPersonAnimator;

        protected Builder(Kind kind, class_2960 id) {
            // The id is checked for null first, so a null id fails with a named message before any
            // path is built.
            Objects.requireNonNull(id, "id");
            this.kind = kind;

            // The three locations are computed once, here. The seeded functions ignore the
            // animatable and always return these values.
            class_2960 model = conventionPath(id, kind, "geo", ".geo.json");

            class_2960 texture = conventionPath(id, kind, "textures", ".png");

            class_2960 animations = conventionPath(id, kind, "animations", ".animation.json");

            this.modelLocation = animatable -> model;

            this.textureLocation = animatable -> texture;

            this.animationLocation = animatable -> animations;
        }

        /**
         * {@return this builder, for subclass chaining}
         */
        protected abstract B self();

        /**
         * {@return the immutable configuration described by this builder}
         */
        public abstract AzSimpleConfig<T> build();

        /**
         * Overrides the model geo location seeded by the conventions with a
         * single, fixed constant for every animatable.
         *
         * @return this builder, for chaining
         */
        public B model(class_2960 model) {
            Objects.requireNonNull(model, "model");
            this.modelLocation = animatable -> model;

            return self();
        }

        /**
         * Overrides the model geo location seeded by the conventions.
         *
         * @return this builder, for chaining
         */
        public B model(Function<? super T, class_2960> model) {
            // The method reference adapts a Function of a supertype to Function<T>. A null
            // argument fails here, not when a location is first looked up.
            this.modelLocation = Objects.requireNonNull(model, "model")::apply;

            return self();
        }

        /**
         * Overrides the texture location seeded by the conventions with a single, fixed constant for every animatable.
         *
         * @return this builder, for chaining
         */
        public B texture(class_2960 texture) {
            Objects.requireNonNull(texture, "texture");

            this.textureLocation = animatable -> texture;

            return self();
        }

        /**
         * Overrides the texture location seeded by the conventions.
         *
         * @return this builder, for chaining
         */
        public B texture(Function<? super T, class_2960> texture) {
            this.textureLocation = Objects.requireNonNull(texture, "texture")::apply;

            return self();
        }

        /**
         * Overrides the animation file seeded by the conventions.
         *
         * @return this builder, for chaining
         */
        public B animations(class_2960 animations) {
            Objects.requireNonNull(animations, "animations");

            this.animationLocation = animatable -> animations;

            return self();
        }

        /**
         * Overrides the animation file seeded by the conventions.
         *
         * @return this builder, for chaining
         */
        public B animations(Function<? super T, class_2960> animations) {
            this.animationLocation = Objects.requireNonNull(animations, "animations")::apply;

            return self();
        }

        /**
         * Registers the idle state.
         *
         * @return this builder, for chaining
         */
        public B idle(String animation) {
            this.idleAnimation = requireName(animation);

            return self();
        }

        /**
         * Registers a controller state that loops an animation under the given condition.
         *
         * @return this builder, for chaining
         */
        public B when(Predicate<? super T> condition, String animation) {
            return when(condition, animation, AzPlayBehaviors.LOOP);
        }

        /**
         * Registers a controller state with an explicit {@link AzPlayBehavior}.
         *
         * @return this builder, for chaining
         */
        public B when(Predicate<? super T> condition, String animation, AzPlayBehavior behavior) {
            // States registered without a priority get NO_PRIORITY, which means they cannot
            // interrupt actions.
            return addState(condition, animation, behavior, NO_PRIORITY);
        }

        /**
         * Registers a controller state with an explicit priority. Priority
         * {@link AzSimpleConfig#NO_PRIORITY} is reserved for states that cannot
         * interrupt at all and is rejected.
         *
         * @return this builder, for chaining
         */
        public B when(Predicate<? super T> condition, String animation, AzPlayBehavior behavior, int priority) {
            // The sentinel is rejected here so that only the builder's own states (idle, walk and
            // those added through the shorter when overloads) ever carry NO_PRIORITY.
            if (priority == NO_PRIORITY) {
                throw new IllegalArgumentException("Priority " + NO_PRIORITY + " is reserved for 'no priority'");
            }

            return addState(condition, animation, behavior, priority);
        }

        protected B addState(Predicate<? super T> condition, String animation, AzPlayBehavior behavior, int priority) {
            Objects.requireNonNull(condition, "condition");
            Objects.requireNonNull(behavior, "behavior");

            // The condition::test reference narrows Predicate<? super T> to Predicate<T> without a
            // cast. The name is checked here as well.
            this.customStates.add(new State<>(requireName(animation), condition::test, behavior, priority));

            return self();
        }

        /**
         * Overrides the default transition length between different animations.
         *
         * @param ticks the transition length in ticks
         * @return this builder, for chaining
         */
        public B transition(int ticks) {
            // Negative values become 0, meaning no transition, rather than reverting to the
            // default.
            this.transitionLength = Math.max(0, ticks);

            return self();
        }

        /**
         * Sets the global animation speed as a multiplier.
         *
         * @return this builder, for chaining
         */
        public B speed(double speed) {
            this.animationSpeed = speed;

            return self();
        }

        /**
         * Registers one named animation as an action with default settings.
         *
         * @return this builder, for chaining
         */
        public B animation(String animation) {
            return animation(animation, builder -> {});
        }

        /**
         * Registers one named animation as an action configured by {@code settings}.
         *
         * @return this builder, for chaining
         */
        public B animation(String animation, Consumer<ActionBuilder> settings) {
            // The name is checked before the settings run, so a blank name fails before the
            // consumer is called.
            ActionBuilder builder = new ActionBuilder(requireName(animation));

            settings.accept(builder);

            // The map key is the name as given. Registering the same name again replaces the
            // earlier action, but LinkedHashMap keeps the key at its first insertion position.
            this.actions.put(animation, builder.build());

            return self();
        }

        /**
         * Starts a secondary animation layer.
         *
         * @return the layer sub-builder, which {@link LayerBuilder#endLayer() returns} to this builder
         */
        public LayerBuilder<T, B> layer(String name) {
            // Nothing is added to this builder until endLayer is called on the returned
            // sub-builder.
            return new LayerBuilder<>(self(), requireName(name));
        }

        /**
         * Merges a procedural {@link AzPoseModifier pose modifier} into the
         * model's pose.
         *
         * @return this builder, for chaining
         */
        public B pose(String id, AzPoseModifier<? super T> modifier) {
            return pose(id, modifier, 0);
        }

        /**
         * Merges a procedural {@link AzPoseModifier pose modifier} into the model's pose with
         * an explicit priority.
         *
         * @return this builder, for chaining
         */
        public B pose(String id, AzPoseModifier<? super T> modifier, int priority) {
            Objects.requireNonNull(modifier, "modifier");

            // The cast is unchecked. A modifier written for a supertype of T is stored as one for
            // T.
            @SuppressWarnings("unchecked")
            AzPoseModifier<T> typed = (AzPoseModifier<T>) modifier;

            this.poseModifiers.add(new PoseEntry<>(requireName(id), typed, priority));

            return self();
        }

        /**
         * Registers a per-bone transform callback as a pose modifier; the callback only
         * runs when the bone exists.
         *
         * @return this builder, for chaining
         */
        public B boneTransform(String bone, AzSimpleBoneCallback<? super T> callback) {
            requireName(bone);

            Objects.requireNonNull(callback, "callback");

            // The callback is skipped for a bone that the pose reports as missing, so a callback
            // for a bone that does not exist has no effect.
            AzPoseModifier<T> modifier = pose -> {
                AzPoseBone handle = pose.bone(bone);

                if (handle.exists()) {
                    callback.apply(pose.animatable(), handle, pose.partialTick());
                }
            };

            // The id includes the current number of pose modifiers, so two callbacks on the same
            // bone still get distinct ids. For example, with two modifiers already registered, a
            // callback on "head" gets "az_simple_bone/head/2". The id therefore depends on
            // registration order.
            this.poseModifiers.add(new PoseEntry<>("az_simple_bone/" + bone + '/' + this.poseModifiers.size(), modifier, 0));

            return self();
        }

        /**
         * Overrides the {@link AzAnimatorConfig} of this animatable.
         *
         * @return this builder, for chaining
         */
        public B animatorConfig(AzAnimatorConfig animatorConfig) {
            this.animatorConfig = Objects.requireNonNull(animatorConfig, "animatorConfig");

            return self();
        }

        /**
         * Validation runs before construction, so an invalid builder throws IllegalStateException
         * and no configuration is created.
         */
        protected AzSimpleConfig<T> build(List<State<T>> states) {
            validate();

            return new AzSimpleConfig<>(this, states);
        }

        /**
         * {@return the default state ordering: custom states in
         * registration order, followed by the optional idle state}
         */
        protected List<State<T>> defaultStates() {
            List<State<T>> states = new ArrayList<>(this.customStates);

            if (this.idleAnimation != null) {
                // The idle state has a condition that always holds and is added after every custom
                // state, so it sits last in the list.
                states.add(new State<>(this.idleAnimation, animatable -> true, AzPlayBehaviors.LOOP, NO_PRIORITY));
            }

            return states;
        }

        private void validate() {
            HashSet<String> layerNames = new HashSet<>();

            // Seeding the set with "base_controller" does two things. A layer can never take the
            // base controller's name, and an action may name "base_controller" as its layer and
            // still pass the check below.
            layerNames.add("base_controller");

            for (Layer<T> layer : this.layers) {
                if (!layerNames.add(layer.name())) {
                    throw new IllegalStateException("Duplicate or reserved layer name '" + layer.name() + "' (\"base_controller\" is used by the base controller)");
                }
                // Only automatic layers need an animation. A layer that is driven manually may be
                // built without one.
                if (layer.automatic() && layer.animation() == null) {
                    throw new IllegalStateException("Layer '" + layer.name() + "' plays by itself but has no animation");
                }
            }
            // Actions are checked against layers only here, at build time, so an action may name a
            // layer that is declared later in the chain.
            for (Action action : this.actions.values()) {
                if (action.layer() != null && !layerNames.contains(action.layer())) {
                    throw new IllegalStateException("Animation '" + action.animation() + "' targets unknown layer '" + action.layer() + "'");
                }
            }
        }

        void addLayer(Layer<T> layer) {
            this.layers.add(layer);
        }

        static String requireName(String name) {
            // isBlank also rejects names that consist only of whitespace.
            if (name == null || name.isBlank()) {
                throw new IllegalArgumentException("Name must not be empty");
            }

            return name;
        }
    }

    /**
     * The builder of an entity configuration.
     *
     * @param <T> the entity type
     */
    public static final class EntityBuilder<T extends class_1297> extends Builder<T, EntityBuilder<T>> {

        @Nullable
        private String walkAnimation;

        @Nullable
        private String deathAnimation;

        @Nullable
        private Predicate<T> moving;

        private float movementThreshold = DEFAULT_MOVEMENT_THRESHOLD;

        EntityBuilder(class_2960 id) {
            super(Kind.ENTITY, id);
        }

        @Override
        protected EntityBuilder<T> self() {
            return this;
        }

        /**
         * Registers the walking state.
         *
         * @return this builder, for chaining
         */
        public EntityBuilder<T> walk(String animation) {
            this.walkAnimation = requireName(animation);

            return this;
        }

        /**
         * Registers the death state, which overrides every other state once the subject is no
         * longer alive ({@link class_1297#method_5805()}).
         *
         * @return this builder, for chaining
         */
        public EntityBuilder<T> death(String animation) {
            this.deathAnimation = requireName(animation);

            return this;
        }

        /**
         * Overrides the automatic walking derivation with a custom predicate.
         *
         * @return this builder, for chaining
         */
        public EntityBuilder<T> moving(Predicate<? super T> moving) {
            // The reference adapts a predicate of a supertype to Predicate<T>. A null predicate
            // fails immediately.
            this.moving = Objects.requireNonNull(moving, "moving")::test;

            return this;
        }

        /**
         * Overrides the automatic walking derivation threshold.
         *
         * @return this builder, for chaining
         */
        public EntityBuilder<T> movementThreshold(float threshold) {
            // Negative thresholds are clamped to 0.
            this.movementThreshold = Math.max(0.0f, threshold);

            return this;
        }

        /**
         * Sets the shadow radius.
         *
         * @return this builder, for chaining
         */
        public EntityBuilder<T> shadow(float radius) {
            // The radius is clamped to 0 or more. Only the entity builder sets a shadow, so items
            // and blocks keep 0.
            this.shadowRadius = Math.max(0.0f, radius);

            return this;
        }

        /**
         * Scales the rendered model uniformly.
         *
         * @return this builder, for chaining
         */
        public EntityBuilder<T> scale(float scale) {
            return scale(scale, scale);
        }

        /**
         * Scales the rendered model per axis.
         *
         * @return this builder, for chaining
         */
        public EntityBuilder<T> scale(float width, float height) {
            // Scale is not clamped; any float is stored as given.
            this.scaleWidth = width;

            this.scaleHeight = height;

            return this;
        }

        /**
         * The default state ordering: death first, then custom states, walking,
         * idle last.
         */
        @Override
        public AzSimpleConfig<T> build() {
            List<State<T>> states = new ArrayList<>();

            if (this.deathAnimation != null) {
                // Death is put first in the list, with the highest possible priority and a hold on
                // the last frame. Its condition is that the entity is no longer alive.
                states.add(new State<>(this.deathAnimation, entity -> !entity.method_5805(), AzPlayBehaviors.HOLD_ON_LAST_FRAME, Integer.MAX_VALUE));
            }

            states.addAll(this.customStates);

            if (this.walkAnimation != null) {
                // The threshold is copied into a local so the walk condition keeps the value from
                // build time. Calling movementThreshold on the builder afterwards does not change
                // an already built configuration.
                float threshold = this.movementThreshold;

                Predicate<T> condition;

                // A custom moving predicate replaces the threshold test completely, so
                // movementThreshold has no effect once moving has been called.
                if (this.moving != null) {
                    condition = this.moving;
                } else {
                    condition = entity -> isMoving(entity, threshold);
                }

                states.add(new State<>(this.walkAnimation, condition, AzPlayBehaviors.LOOP, NO_PRIORITY));
            }

            // This repeats the idle step of defaultStates, because the entity order puts death
            // before the custom states and walk between the custom states and idle.
            if (this.idleAnimation != null) {
                states.add(new State<>(this.idleAnimation, entity -> true, AzPlayBehaviors.LOOP, NO_PRIORITY));
            }

            return build(states);
        }
    }

    /**
     * The builder of an item configuration.
     */
    public static final class ItemBuilder extends Builder<class_1799, ItemBuilder> {

        ItemBuilder(class_2960 id) {
            super(Kind.ITEM, id);
        }

        @Override
        protected ItemBuilder self() {
            return this;
        }

        /**
         * Sets whether the new item offset is used.
         *
         * @return this builder, for chaining
         */
        public ItemBuilder newOffset(boolean newOffset) {
            this.newItemOffset = newOffset;

            return this;
        }

        /**
         * Keeps third- and first-person playback in distinct animators.
         *
         * @return this builder, for chaining
         */
        public ItemBuilder separateFirstPersonAnimator() {
            this.separateFirstPersonAnimator = true;

            return this;
        }

        /**
         * Scales the rendered model uniformly.
         *
         * @return this builder, for chaining
         */
        public ItemBuilder scale(float scale) {
            return scale(scale, scale);
        }

        /**
         * Scales the rendered model per axis.
         *
         * @return this builder, for chaining
         */
        public ItemBuilder scale(float width, float height) {
            this.scaleWidth = width;

            this.scaleHeight = height;

            return this;
        }

        /**
         * Uses the ordering of {@link #defaultStates()}.
         */
        @Override
        public AzSimpleConfig<class_1799> build() {
            // Items have no walk or death states, so the default order is enough.
            return build(defaultStates());
        }
    }

    /**
     * The builder of a block-entity configuration.
     *
     * @param <T> the block-entity type
     */
    public static final class BlockBuilder<T extends class_2586> extends Builder<T, BlockBuilder<T>> {

        BlockBuilder(class_2960 id) {
            super(Kind.BLOCK, id);
        }

        @Override
        protected BlockBuilder<T> self() {
            return this;
        }

        /**
         * Scales the rendered model uniformly.
         *
         * @return this builder, for chaining
         */
        public BlockBuilder<T> scale(float scale) {
            return scale(scale, scale);
        }

        /**
         * Scales the rendered model per axis.
         *
         * @return this builder, for chaining
         */
        public BlockBuilder<T> scale(float width, float height) {
            this.scaleWidth = width;

            this.scaleHeight = height;

            return this;
        }

        @Override
        public AzSimpleConfig<T> build() {
            // Block entities use the same default order as items.
            return build(defaultStates());
        }
    }

    /**
     * The mutable per-animation configuration sub-builder of
     * {@link Builder#animation(String, Consumer)}.
     */
    public static final class ActionBuilder {

        private final String animation;

        private boolean hold;

        private int priority;

        private AzSimpleInterruptPolicy interruptPolicy = AzSimpleInterruptPolicy.ALWAYS;

        @Nullable
        private String layer;

        /**
         * This stays at -1, meaning the default transition length, unless transition() is called.
         */
        private int transitionLength = -1;

        private double speed;

        ActionBuilder(String animation) {
            this.animation = animation;
        }

        /**
         * The animation finishes by holding its last frame.
         *
         * @return this builder, for chaining
         */
        public ActionBuilder hold() {
            this.hold = true;

            return this;
        }

        /**
         * Sets the action's priority (default {@code 0}); {@link #NO_PRIORITY} is reserved.
         *
         * @return this builder, for chaining
         */
        public ActionBuilder priority(int priority) {
            // The sentinel is rejected because it marks states that cannot interrupt actions.
            if (priority == NO_PRIORITY) {
                throw new IllegalArgumentException("Priority " + NO_PRIORITY + " is reserved");
            }

            this.priority = priority;

            return this;
        }

        /**
         * Sets how this action may be interrupted.
         *
         * @return this builder, for chaining
         */
        public ActionBuilder interrupt(AzSimpleInterruptPolicy policy) {
            this.interruptPolicy = Objects.requireNonNull(policy, "policy");

            return this;
        }

        /**
         * Makes the action uninterruptible ({@link AzSimpleInterruptPolicy#NEVER}).
         *
         * @return this builder, for chaining
         */
        public ActionBuilder uninterruptible() {
            return interrupt(AzSimpleInterruptPolicy.NEVER);
        }

        /**
         * Plays the animation on a secondary layer instead of the base
         * controller.
         *
         * @return this builder, for chaining
         */
        public ActionBuilder layer(String layer) {
            // The layer name is checked only for being non-blank here. Whether such a layer exists
            // is checked when the configuration is built.
            this.layer = Builder.requireName(layer);

            return this;
        }

        /**
         * Overrides the transition length used to blend into this action.
         *
         * @return this builder, for chaining
         */
        public ActionBuilder transition(int ticks) {
            // Negative values are clamped to 0, as in the other transition setters.
            this.transitionLength = Math.max(0, ticks);

            return this;
        }

        /**
         * Overrides the playback speed multiplier of this action animation.
         *
         * @return this builder, for chaining
         */
        public ActionBuilder speed(double speed) {
            this.speed = speed;
            return this;
        }

        Action build() {
            return new Action(this.animation, this.hold, this.priority, this.interruptPolicy, this.layer, this.transitionLength, this.speed);
        }
    }

    /**
     * The fluent sub-builder of one secondary animation layer, returning to its
     * parent {@link Builder} through {@link #endLayer()}.
     *
     * @param <T> the animatable the layer reads
     * @param <B> the parent builder's type
     */
    public static final class LayerBuilder<T, B extends Builder<T, B>> {

        private final B parent;

        private final String name;

        @Nullable
        private String animation;

        @Nullable
        private Predicate<T> condition;

        private boolean automatic;

        private AzBoneMask boneMask = AzBoneMask.ALL;

        private AzBlendMode blendMode = AzBlendMode.OVERRIDE;

        private float weight = 1.0f;

        private int fadeTicks;

        private int transitionLength = -1;

        private double speed;

        private AzPlayBehavior behavior = AzPlayBehaviors.LOOP;

        LayerBuilder(B parent, String name) {
            this.parent = parent;

            this.name = name;
        }

        /**
         * The animation played on the layer.
         *
         * @return this builder, for chaining
         */
        public LayerBuilder<T, B> animation(String animation) {
            this.animation = Builder.requireName(animation);

            return this;
        }

        /**
         * Restricts the layer to the named bones.
         *
         * @return this builder, for chaining
         */
        public LayerBuilder<T, B> bones(String... bones) {
            // This replaces any earlier bones or exceptBones call; only the last one takes effect.
            this.boneMask = AzBoneMask.only(bones);

            return this;
        }

        /**
         * Applies the layer to every bone except the named ones.
         *
         * @return this builder, for chaining
         */
        public LayerBuilder<T, B> exceptBones(String... bones) {
            this.boneMask = AzBoneMask.except(bones);

            return this;
        }

        /**
         * Sets the layer's base influence, clamped between {@code 0} and {@code 1}.
         *
         * @return this builder, for chaining
         */
        public LayerBuilder<T, B> weight(float weight) {
            // Values are clamped, so 1.5 becomes 1.0 and -0.2 becomes 0.0.
            this.weight = class_3532.method_15363(weight, 0f, 1f);

            return this;
        }

        /**
         * Plays the layer additively above the layers below.
         *
         * @return this builder, for chaining
         */
        public LayerBuilder<T, B> additive() {
            this.blendMode = AzBlendMode.ADDITIVE;

            return this;
        }

        /**
         * Overrides the layers below (the default).
         *
         * @return this builder, for chaining
         */
        public LayerBuilder<T, B> override() {
            this.blendMode = AzBlendMode.OVERRIDE;

            return this;
        }

        /**
         * Sets the layer's fade time in ticks.
         *
         * @return this builder, for chaining
         */
        public LayerBuilder<T, B> fade(int ticks) {
            // Negative fade times are clamped to 0.
            this.fadeTicks = Math.max(0, ticks);

            return this;
        }

        /**
         * Drives the layer automatically from the animatable under the given condition.
         *
         * @return this builder, for chaining
         */
        public LayerBuilder<T, B> when(Predicate<? super T> condition) {
            // Setting a condition also makes the layer automatic. Between when and always, the
            // last call wins.
            this.condition = Objects.requireNonNull(condition, "condition")::test;

            this.automatic = true;

            return this;
        }

        /**
         * Drives the layer automatically without a condition.
         *
         * @return this builder, for chaining
         */
        public LayerBuilder<T, B> always() {
            // Clearing the condition leaves an automatic layer with a null condition, which is how
            // a layer that plays unconditionally is stored.
            this.condition = null;

            this.automatic = true;

            return this;
        }

        /**
         * Sets the play behaviour of the layer's animation.
         *
         * @return this builder, for chaining
         */
        public LayerBuilder<T, B> playBehavior(AzPlayBehavior behavior) {
            this.behavior = Objects.requireNonNull(behavior, "behavior");

            return this;
        }

        /**
         * Sets the transition length of the layer's animation, in ticks.
         *
         * @return this builder, for chaining
         */
        public LayerBuilder<T, B> transition(int ticks) {
            // Negative values become 0. The -1 default, which means the default transition length,
            // can only remain if this is never called.
            this.transitionLength = Math.max(0, ticks);
            return this;
        }

        /**
         * Sets the playback speed multiplier of the layer's animation.
         *
         * @return this builder, for chaining
         */
        public LayerBuilder<T, B> speed(double speed) {
            this.speed = speed;
            return this;
        }

        /**
         * {@return the model builder this layer belongs to, for further
         * configuration}
         */
        public B endLayer() {
            // Builds the layer from the fields as they are now and only then adds it to the
            // parent; a layer whose endLayer is never called is dropped. Calling endLayer twice
            // adds two layers with the same name, and build then rejects them as duplicates.
            this.parent.addLayer(new Layer<>(this.name, this.animation, this.condition, this.automatic, this.boneMask, this.blendMode, this.weight, this.fadeTicks, this.transitionLength, this.speed, this.behavior));

            return this.parent;
        }
    }

    /**
     * The object kinds supported by the simple configuration API, each
     * selecting the resource folders of its conventions.
     */
    public enum Kind {
        /**
         * These folder names become the middle path segment in each of the conventional asset
         * paths.
         */
        ENTITY("entity"), ITEM("item"), BLOCK("block");

        private final String folder;

        Kind(String folder) {
            this.folder = folder;
        }

        /**
         * {@return the folder below the model, texture and animation roots}
         */
        public String folder() {
            return this.folder;
        }
    }
}
