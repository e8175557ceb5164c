/*
 * Patches the two biped model classes at load time so that each arm render in their body-render
 * method is followed by a static call to the coating hook. transform parses the class into an ASM
 * tree and picks patchJrmCore or patchVanilla, and each of those hands one matching method to
 * patchArmCalls. That walker recognises only the exact bytecode shape
 * this.<field>.render(scaleLocal), maps the field to an ArmTarget through resolveTarget, and
 * inserts the hook call right after the render. hasHook stops a method from being patched twice,
 * and an exception or zero matches returns the untouched bytes.
 */
package com.example.examplemod.core;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.launchwrapper.IClassTransformer;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldInsnNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.VarInsnNode;

public final class HakiArmCoatingTransformer implements IClassTransformer {
    /**
     * Class names are compared in dotted form, while the slash form is used for bytecode owners
     * and descriptors below.
     */
    private static final String VANILLA_BIPED = "net.minecraft.client.model.ModelBiped";
    private static final String JRMCORE_BIPED = "JinRyuu.JRMCore.entity.ModelBipedBody";
    private static final String MODEL_RENDERER = "net/minecraft/client/model/ModelRenderer";
    private static final String HOOK = "com/example/examplemod/client/haki/HakiPlayerCoatingRenderer";
    /**
     * The hook takes the model instance, the entity, the parent renderer or null, the arm
     * renderer, the render scale, then a left-arm flag and a second-biped-class flag;
     * patchArmCalls pushes its arguments in exactly this order.
     */
    private static final String HOOK_DESC =
            "(Ljava/lang/Object;Lnet/minecraft/entity/Entity;Lnet/minecraft/client/model/ModelRenderer;Lnet/minecraft/client/model/ModelRenderer;FZZ)V";

    /**
     * Field names treated as the arm itself with no parent. Matching is by name only, so the same
     * set serves both target classes.
     */
    private static final Set<String> RIGHT_DIRECT_FIELDS =
            new HashSet<String>(Arrays.asList("field_78112_f", "bipedRightArm", "rightarm"));
    private static final Set<String> LEFT_DIRECT_FIELDS =
            new HashSet<String>(Arrays.asList("field_78113_g", "bipedLeftArm", "leftarm"));

    @Override
    public byte[] transform(String name, String transformedName, byte[] basicClass) {
        // With no bytes there is nothing to parse, so the null is handed back as received.
        if (basicClass == null) {
            return null;
        }

        // Falls back to the raw name when no transformed name is given; both names are checked
        // below, so a match holds whichever one carries the readable class name.
        String className = transformedName == null ? name : transformedName;
        boolean vanilla = VANILLA_BIPED.equals(name) || VANILLA_BIPED.equals(className);
        boolean jrmcore = JRMCORE_BIPED.equals(name) || JRMCORE_BIPED.equals(className);
        if (!vanilla && !jrmcore) {
            return basicClass;
        }

        try {
            ClassNode node = new ClassNode();
            new ClassReader(basicClass).accept(node, 0);

            // The second biped class is tested first; a class cannot equal both constants, so only
            // one patch path runs.
            int patched = jrmcore ? patchJrmCore(node) : patchVanilla(node);
            // Zero covers both "no matching render site" and "already hooked", because the patch
            // methods return 0 in either case; the original bytes are kept instead of rewriting an
            // unchanged tree.
            if (patched <= 0) {
                System.out.println("[HexColorText] Haki arm coating hook found no arm renders on " + className);
                return basicClass;
            }

            // COMPUTE_MAXS recomputes max stack, which grows by the seven pushed hook arguments;
            // the inserted code has no branches and the void hook call consumes everything pushed.
            ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS);
            node.accept(writer);
            System.out.println("[HexColorText] Haki arm coating hooked " + patched + " exact arm render call(s) on " + className);
            return writer.toByteArray();
        } catch (Throwable t) {
            System.err.println("[HexColorText] Haki arm coating patch failed for " + className + ": " + t);
            t.printStackTrace();
            return basicClass;
        }
    }

    /**
     * Only the first renderBody(F)V method is considered; if it already calls the hook, the class
     * is left alone by returning 0.
     */
    private static int patchJrmCore(ClassNode node) {
        for (MethodNode method : node.methods) {
            if (!"renderBody".equals(method.name) || !"(F)V".equals(method.desc)) {
                continue;
            }
            if (hasHook(method)) {
                return 0;
            }
            return patchArmCalls(node, method, true);
        }
        return 0;
    }

    /**
     * Matches the entity render method by descriptor first, then by either of its two accepted
     * names; as on the other path, only the first match is patched.
     */
    private static int patchVanilla(ClassNode node) {
        for (MethodNode method : node.methods) {
            if (!"(Lnet/minecraft/entity/Entity;FFFFFF)V".equals(method.desc)) {
                continue;
            }
            if (!"func_78088_a".equals(method.name) && !"render".equals(method.name)) {
                continue;
            }
            if (hasHook(method)) {
                return 0;
            }
            return patchArmCalls(node, method, false);
        }
        return 0;
    }

    private static int patchArmCalls(ClassNode node, MethodNode method, boolean jrmcore) {
        int patched = 0;
        for (AbstractInsnNode insn = method.instructions.getFirst(); insn != null; ) {
            // next is captured before any insertion, so the loop steps over the freshly inserted
            // hook instructions instead of scanning them.
            AbstractInsnNode next = insn.getNext();
            if (insn instanceof MethodInsnNode) {
                MethodInsnNode call = (MethodInsnNode) insn;
                if (isModelRenderCall(call)) {
                    VarInsnNode scaleLoad = exactScaleLoad(call);
                    FieldInsnNode renderedField = exactRenderedField(call);
                    // Both helpers inspect the same FLOAD, so scaleLoad is non-null whenever
                    // renderedField is; the first check only yields the typed node.
                    if (scaleLoad != null && renderedField != null) {
                        ArmTarget target = resolveTarget(renderedField, jrmcore);
                        if (target != null) {
                            InsnList hook = new InsnList();
                            hook.add(new VarInsnNode(Opcodes.ALOAD, 0));
                            appendEntityLoad(hook, node, jrmcore);
                            // Direct arms have no parent, so a null is pushed to keep the argument
                            // count fixed.
                            if (target.parentField == null) {
                                hook.add(new InsnNode(Opcodes.ACONST_NULL));
                            } else {
                                hook.add(new VarInsnNode(Opcodes.ALOAD, 0));
                                hook.add(new FieldInsnNode(
                                        Opcodes.GETFIELD,
                                        target.parentOwner,
                                        target.parentField,
                                        "L" + MODEL_RENDERER + ";"));
                            }
                            hook.add(new VarInsnNode(Opcodes.ALOAD, 0));
                            hook.add(new FieldInsnNode(
                                    Opcodes.GETFIELD,
                                    target.armOwner,
                                    target.armField,
                                    "L" + MODEL_RENDERER + ";"));
                            // Reloads the same local that the original render call used, so the
                            // hook sees the identical scale value.
                            hook.add(new VarInsnNode(Opcodes.FLOAD, scaleLoad.var));
                            hook.add(new InsnNode(target.left ? Opcodes.ICONST_1 : Opcodes.ICONST_0));
                            hook.add(new InsnNode(jrmcore ? Opcodes.ICONST_1 : Opcodes.ICONST_0));
                            hook.add(new MethodInsnNode(
                                    Opcodes.INVOKESTATIC,
                                    HOOK,
                                    "renderArmCoating",
                                    HOOK_DESC,
                                    false));
                            // insert places the list after the render call, so the hook runs once
                            // the arm has been drawn; each accepted call site adds one to the
                            // returned count.
                            method.instructions.insert(insn, hook);
                            patched++;
                        }
                    }
                }
            }
            insn = next;
        }
        return patched;
    }

    /**
     * Accepts either name for ModelRenderer's single-float render, so the match works whichever
     * method name the class uses.
     */
    private static boolean isModelRenderCall(MethodInsnNode call) {
        return call != null
                && call.getOpcode() == Opcodes.INVOKEVIRTUAL
                && MODEL_RENDERER.equals(call.owner)
                && "(F)V".equals(call.desc)
                && ("func_78785_a".equals(call.name) || "render".equals(call.name));
    }

    /**
     * Walks back over real instructions and requires exactly aload 0, getfield of a ModelRenderer,
     * fload, then the call; this.bipedLeftArm.render(f5) gives aload 0, getfield bipedLeftArm,
     * fload n, invokevirtual render. A renderer held in a local or read from another object
     * returns null and is skipped.
     */
    private static FieldInsnNode exactRenderedField(MethodInsnNode call) {
        AbstractInsnNode scale = previousReal(call);
        AbstractInsnNode fieldNode = previousReal(scale);
        AbstractInsnNode ownerLoad = previousReal(fieldNode);
        // The three previousReal lookups run before these checks; a null from reaching the method
        // start just fails the instanceof tests.
        if (!(scale instanceof VarInsnNode) || scale.getOpcode() != Opcodes.FLOAD) {
            return null;
        }
        if (!(fieldNode instanceof FieldInsnNode)) {
            return null;
        }
        FieldInsnNode field = (FieldInsnNode) fieldNode;
        if (field.getOpcode() != Opcodes.GETFIELD || !("L" + MODEL_RENDERER + ";").equals(field.desc)) {
            return null;
        }
        if (!(ownerLoad instanceof VarInsnNode) || ownerLoad.getOpcode() != Opcodes.ALOAD || ((VarInsnNode) ownerLoad).var != 0) {
            return null;
        }
        return field;
    }

    /**
     * Returns the float load that supplies the render scale, or null when the argument is computed
     * rather than read from a local.
     */
    private static VarInsnNode exactScaleLoad(MethodInsnNode call) {
        AbstractInsnNode scale = previousReal(call);
        return scale instanceof VarInsnNode && scale.getOpcode() == Opcodes.FLOAD ? (VarInsnNode) scale : null;
    }

    // Skips labels, line numbers and frames, which report a negative opcode.
    private static AbstractInsnNode previousReal(AbstractInsnNode node) {
        AbstractInsnNode cursor = node == null ? null : node.getPrevious();
        while (cursor != null && cursor.getOpcode() < 0) {
            cursor = cursor.getPrevious();
        }
        return cursor;
    }

    /**
     * Direct-arm names are checked before the parent names, so a render of rightarm itself counts
     * as a direct arm even in the second class.
     */
    private static ArmTarget resolveTarget(FieldInsnNode renderedField, boolean jrmcore) {
        String field = renderedField.name;
        if (RIGHT_DIRECT_FIELDS.contains(field)) {
            return new ArmTarget(null, null, renderedField.owner, field, false);
        }
        if (LEFT_DIRECT_FIELDS.contains(field)) {
            return new ArmTarget(null, null, renderedField.owner, field, true);
        }
        // JRMCore renders the arm through a parent part; pass both to the hook.
        if (jrmcore && "Brightarm".equals(field)) {
            return new ArmTarget(renderedField.owner, "Brightarm", renderedField.owner, "rightarm", false);
        }
        if (jrmcore && "Bleftarm".equals(field)) {
            return new ArmTarget(renderedField.owner, "Bleftarm", renderedField.owner, "leftarm", true);
        }
        // Renders of parts that are not arms get no target and therefore no hook.
        return null;
    }

    /**
     * The vanilla render method receives the entity as local 1; renderBody(F)V has only a scale,
     * so the entity is read from the class's own Entity field instead.
     */
    private static void appendEntityLoad(InsnList hook, ClassNode node, boolean jrmcore) {
        if (jrmcore) {
            hook.add(new VarInsnNode(Opcodes.ALOAD, 0));
            hook.add(new FieldInsnNode(Opcodes.GETFIELD, node.name, "Entity", "Lnet/minecraft/entity/Entity;"));
        } else {
            hook.add(new VarInsnNode(Opcodes.ALOAD, 1));
        }
    }

    /**
     * Looks for any existing call to the hook by owner and name, ignoring the descriptor, so a
     * class transformed a second time is not patched twice.
     */
    private static boolean hasHook(MethodNode method) {
        for (AbstractInsnNode insn = method.instructions.getFirst(); insn != null; insn = insn.getNext()) {
            if (insn instanceof MethodInsnNode) {
                MethodInsnNode call = (MethodInsnNode) insn;
                if (HOOK.equals(call.owner) && "renderArmCoating".equals(call.name)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * parentOwner and parentField are null for direct arms; armOwner and armField name the arm
     * ModelRenderer that the hook reads from this.
     */
    private static final class ArmTarget {
        final String parentOwner;
        final String parentField;
        final String armOwner;
        final String armField;
        final boolean left;

        ArmTarget(String parentOwner, String parentField, String armOwner, String armField, boolean left) {
            this.parentOwner = parentOwner;
            this.parentField = parentField;
            this.armOwner = armOwner;
            this.armField = armField;
            this.left = left;
        }
    }
}
