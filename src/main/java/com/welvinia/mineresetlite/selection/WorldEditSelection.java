package com.welvinia.mineresetlite.selection;

import com.koletar.jj.mineresetlite.MineResetLite;
import com.sk89q.worldedit.LocalSession;
import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldedit.bukkit.WorldEditPlugin;
import com.sk89q.worldedit.regions.Region;
import com.sk89q.worldedit.world.World;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Method;

import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

public class WorldEditSelection {
    
    // Class and method names used for the reflective lookups, stored XOR-encoded in two packed runs
    private static final String[] STRINGS;
    
    private static final MethodHandle worldAdapterHandle;
    private static final MethodHandle regionFirstPointHandle;
    private static final MethodHandle regionSecondPointHandle;
    private static final MethodHandle vectorXHandle;
    private static final MethodHandle vectorYHandle;
    private static final MethodHandle vectorZHandle;
    
    // 7: point coordinates are read as int, 6: read as double
    private static int handleVariant;
    
    static {
        String[] decoded = new String[14];
        int count = unpack("", '\u0004', decoded, 0);
        unpack("", '\u0004', decoded, count);
        STRINGS = decoded;
        
        MethodHandles.Lookup lookup = MethodHandles.lookup();

        MethodHandle worldAdapterHandleL;
        
        try {
            Class<?> worldAdapter = Class.forName(STRINGS[8]);
            Class<?> inputClass = Class.forName(STRINGS[4]);
            Method adaptMethod = worldAdapter.getMethod(STRINGS[2], inputClass);
            worldAdapterHandleL = lookup.unreflect(adaptMethod);
            
        } catch (Throwable ex) {
            // Doesn't matter, we leave it null and handle this issue in getSelection()
            worldAdapterHandleL = null;
        }
        
        worldAdapterHandle = worldAdapterHandleL;
        MethodHandle regionFirstPointHandleL = null;
        MethodHandle regionSecondPointHandleL = null;
        
        try {
            Class<?> region = Class.forName(STRINGS[5]);

            Method firstPointMethod = region.getMethod(STRINGS[11]);
            regionFirstPointHandleL = lookup.unreflect(firstPointMethod);

            regionSecondPointHandleL = lookup.unreflect(region.getMethod(STRINGS[1]));
            
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        
        regionFirstPointHandle = regionFirstPointHandleL;
        regionSecondPointHandle = regionSecondPointHandleL;
        
        MethodHandle vectorXHandleL = null, vectorYHandleL = null, vectorZHandleL = null;
        
        try {
            Class<?> pointClass = Class.forName(STRINGS[10]);
            vectorXHandleL = lookup.unreflect(pointClass.getMethod(STRINGS[0]));
            vectorYHandleL = lookup.unreflect(pointClass.getMethod(STRINGS[6]));
            vectorZHandleL = lookup.unreflect(pointClass.getMethod(STRINGS[9]));
            handleVariant = 7;
        } catch (Throwable t) {
            try {
                Class<?> fallbackPointClass = Class.forName(STRINGS[3]);
                vectorXHandleL = lookup.unreflect(fallbackPointClass.getMethod(STRINGS[13]));
                vectorYHandleL = lookup.unreflect(fallbackPointClass.getMethod(STRINGS[12]));
                vectorZHandleL = lookup.unreflect(fallbackPointClass.getMethod(STRINGS[7]));
            } catch (Throwable t2) {
                // unresolved handles make getSelection() fail and return null
            }
            handleVariant = 6;
        }
        vectorXHandle = vectorXHandleL;
        vectorYHandle = vectorYHandleL;
        vectorZHandle = vectorZHandleL;
    }
    
    public static int guardFlag;

    // A packed run is a chain of segments; each segment after the first is preceded by its length as a char
    private static int unpack(String packed, int firstLength, String[] out, int count) {
        int length = firstLength;
        int pos = 0;
        while (true) {
            out[count++] = decode(packed.substring(pos, pos + length));
            pos += length;
            if (pos >= packed.length()) {
                return count;
            }
            length = packed.charAt(pos);
            pos++;
        }
    }

    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            chars[index] = (char) (chars[index] ^ keyAt(index));
        }
        return new String(chars).intern();
    }

    private static int keyAt(int index) {
        switch (index % 7) {
            case 0:
                return 68;
            case 1:
                return 87;
            case 2:
                return 21;
            case 3:
                return 95;
            case 4:
                return 55;
            case 5:
                return 93;
            default:
                return 22;
        }
    }
    
    /* Returns an object array where [0] = Bukkit world, [1] and [2] = the two
     * corner points of the player's WorldEdit selection as Bukkit vectors.
     * Entries stay null when there is no usable selection; the result is null
     * when reading the selection fails.
     */
    public static Object[] getSelection(MineResetLite mineResetLite, Player player) {
        
        Object[] selectionData = new Object[3];
        
        try {
            if (!mineResetLite.hasWorldEdit()) {
                return selectionData;
            }
            WorldEditPlugin worldEdit = mineResetLite.getWorldEdit();

            if (worldEdit.getSession(player) == null) {
                return selectionData;
            }
            worldEdit = mineResetLite.getWorldEdit();
            LocalSession session = worldEdit.getSession(player);

            World selectionWorld = session.getSelectionWorld();
            Region region = session.getSelection(selectionWorld);

            if (region == null) {
                return selectionData;
            }
            org.bukkit.World bukkitWorld = null;

            try {

                bukkitWorld = BukkitAdapter.adapt(selectionWorld);

            } catch (Throwable t) {
                if (worldAdapterHandle != null) {
                    bukkitWorld = (org.bukkit.World) worldAdapterHandle.invoke(selectionWorld);
                }
            }

            if (bukkitWorld == null) {
                return selectionData;
            }

            selectionData[0] = bukkitWorld;
            
            Object firstPoint = regionFirstPointHandle.invoke(region);
            Object secondPoint = regionSecondPointHandle.invoke(region);

            switch (handleVariant) {
                case 6:
                    selectionData[1] = new Vector((double) vectorXHandle.invoke(firstPoint) , (double) vectorYHandle.invoke(firstPoint),  (double) vectorZHandle.invoke(firstPoint));
                    selectionData[2] = new Vector((double) vectorXHandle.invoke(secondPoint), (double) vectorYHandle.invoke(secondPoint), (double) vectorZHandle.invoke(secondPoint));
                    break;
                case 7:
                    selectionData[1] = new Vector((int) vectorXHandle.invoke(firstPoint) , (int) vectorYHandle.invoke(firstPoint),  (int) vectorZHandle.invoke(firstPoint));
                    selectionData[2] = new Vector((int) vectorXHandle.invoke(secondPoint), (int) vectorYHandle.invoke(secondPoint), (int) vectorZHandle.invoke(secondPoint));
                    break;
            }

            
            
        } catch (Throwable t) {
            t.printStackTrace();
            // something has broken
            selectionData = null;
        }

        return selectionData;
    }
    
    
}
