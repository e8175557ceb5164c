/*
 * Injects static calls to the swimming hooks class at every normal exit of two kinds of method:
 * the limb-angle method of both biped classes and the corpse-rotation method of the player
 * renderer class. transform selects the path by class name. Each patch method scans all methods
 * for a descriptor and name match, skips those already hooked and inserts the call before each
 * RETURN. The returned count decides whether rewritten bytes or the originals are handed back.
 */
package com.example.examplemod.core;

import net.minecraft.launchwrapper.IClassTransformer;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.VarInsnNode;

public final class ModernSwimmingRenderTransformer implements IClassTransformer {
    private static final String VANILLA_BIPED = "net.minecraft.client.model.ModelBiped";
    private static final String JRMCORE_BIPED = "JinRyuu.JRMCore.entity.ModelBipedBody";
    private static final String JBRA_PLAYER_RENDERER = "JinRyuu.JBRA.RenderPlayerJBRA";
    private static final String HOOK = "com/example/examplemod/client/swim/ModernSwimmingRenderHooks";

    /**
     * In setRotationAngles the six floats sit in locals 1 to 6 and the entity in local 7, which
     * the injected loads below rely on.
     */
    private static final String SET_ANGLES_DESC = "(FFFFFFLnet/minecraft/entity/Entity;)V";
    /**
     * In rotateCorpse the player sits in local 1 and the floats in locals 2 to 4.
     */
    private static final String JBRA_ROTATE_DESC =
            "(Lnet/minecraft/client/entity/AbstractClientPlayer;FFF)V";

    @Override
    public byte[] transform(String name, String transformedName, byte[] basicClass) {
        if (basicClass == null) {
            return null;
        }

        String className = transformedName == null ? name : transformedName;
        boolean biped = VANILLA_BIPED.equals(name)
                || VANILLA_BIPED.equals(className)
                || JRMCORE_BIPED.equals(name)
                || JRMCORE_BIPED.equals(className);
        // Biped classes take precedence in the ternary below; the renderer class reaches
        // patchJbraRotation only when no biped name matched.
        boolean jbraRenderer = JBRA_PLAYER_RENDERER.equals(name) || JBRA_PLAYER_RENDERER.equals(className);
        if (!biped && !jbraRenderer) {
            return basicClass;
        }

        try {
            ClassNode node = new ClassNode();
            new ClassReader(basicClass).accept(node, 0);

            int patched = biped ? patchSetRotationAngles(node) : patchJbraRotation(node);
            // Zero means every candidate was missing or already hooked, and the class loads
            // unchanged.
            if (patched <= 0) {
                System.out.println("[HexColorText] Modern swimming direct pose hook found no target method on " + className);
                return basicClass;
            }

            // Only max stack changes, from the eight pushed arguments; the inserted calls have no
            // branches and consume what they push.
            ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS);
            node.accept(writer);
            System.out.println("[HexColorText] Modern swimming direct pose hook applied to " + className + " (" + patched + " method" + (patched == 1 ? "" : "s") + ")");
            return writer.toByteArray();
        } catch (Throwable t) {
            System.err.println("[HexColorText] Modern swimming direct pose patch failed for " + className + ": " + t);
            t.printStackTrace();
            return basicClass;
        }
    }

    /**
     * Unlike the arm coating patch, every matching method is patched and counted, not just the
     * first; already-hooked methods are skipped and not counted.
     */
    private static int patchSetRotationAngles(ClassNode node) {
        int patched = 0;
        for (MethodNode method : node.methods) {
            if (!SET_ANGLES_DESC.equals(method.desc)) {
                continue;
            }
            if (!"func_78087_a".equals(method.name) && !"setRotationAngles".equals(method.name)) {
                continue;
            }
            if (hasHook(method, "afterSetRotationAngles")) {
                continue;
            }

            for (AbstractInsnNode insn = method.instructions.getFirst(); insn != null; ) {
                AbstractInsnNode next = insn.getNext();
                // Void methods exit through RETURN, so a call before each one runs after the
                // original angles are set on every normal path, while an exit by a thrown
                // exception skips it. A method with two returns gets two calls but adds 1 to
                // patched.
                if (insn.getOpcode() == Opcodes.RETURN) {
                    InsnList call = new InsnList();
                    call.add(new VarInsnNode(Opcodes.ALOAD, 0));
                    call.add(new VarInsnNode(Opcodes.FLOAD, 1));
                    call.add(new VarInsnNode(Opcodes.FLOAD, 2));
                    call.add(new VarInsnNode(Opcodes.FLOAD, 3));
                    call.add(new VarInsnNode(Opcodes.FLOAD, 4));
                    call.add(new VarInsnNode(Opcodes.FLOAD, 5));
                    call.add(new VarInsnNode(Opcodes.FLOAD, 6));
                    call.add(new VarInsnNode(Opcodes.ALOAD, 7));
                    call.add(new MethodInsnNode(
                            Opcodes.INVOKESTATIC,
                            HOOK,
                            "afterSetRotationAngles",
                            "(Ljava/lang/Object;FFFFFFLnet/minecraft/entity/Entity;)V",
                            false));
                    // insertBefore puts the list ahead of the current instruction and next was
                    // saved earlier, so the inserted loads are never revisited.
                    method.instructions.insertBefore(insn, call);
                }
                insn = next;
            }
            patched++;
        }
        return patched;
    }

    private static int patchJbraRotation(ClassNode node) {
        int patched = 0;
        for (MethodNode method : node.methods) {
            if (!JBRA_ROTATE_DESC.equals(method.desc)) {
                continue;
            }
            if (!"func_77043_a".equals(method.name) && !"rotateCorpse".equals(method.name)) {
                continue;
            }
            if (hasHook(method, "applyJbraWholeBodyRotation")) {
                continue;
            }

            for (AbstractInsnNode insn = method.instructions.getFirst(); insn != null; ) {
                AbstractInsnNode next = insn.getNext();
                if (insn.getOpcode() == Opcodes.RETURN) {
                    InsnList call = new InsnList();
                    // Passes the player and the third float argument (local 4) to the hook; the
                    // player, declared as AbstractClientPlayer, fits the EntityPlayer parameter as
                    // its subclass.
                    call.add(new VarInsnNode(Opcodes.ALOAD, 1));
                    call.add(new VarInsnNode(Opcodes.FLOAD, 4));
                    call.add(new MethodInsnNode(
                            Opcodes.INVOKESTATIC,
                            HOOK,
                            "applyJbraWholeBodyRotation",
                            "(Lnet/minecraft/entity/player/EntityPlayer;F)V",
                            false));
                    method.instructions.insertBefore(insn, call);
                }
                insn = next;
            }
            patched++;
        }
        return patched;
    }

    /**
     * Matches by owner and hook name, so rerunning the transformer on a class leaves
     * already-hooked methods alone.
     */
    private static boolean hasHook(MethodNode method, String hookName) {
        for (AbstractInsnNode insn = method.instructions.getFirst(); insn != null; insn = insn.getNext()) {
            if (insn instanceof MethodInsnNode) {
                MethodInsnNode call = (MethodInsnNode) insn;
                if (HOOK.equals(call.owner) && hookName.equals(call.name)) {
                    return true;
                }
            }
        }
        return false;
    }
}
