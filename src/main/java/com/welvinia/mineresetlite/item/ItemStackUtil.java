/*
 * Helpers for Bukkit item stacks: reading NBT text, friendly names, durability and repair cost
 * through server-internal classes reached by reflection, building titled and lored items, spawners
 * and spawn eggs, and stacks whose amount exceeds the material's stack limit. initReflection
 * resolves the reflective classes and methods, and every reflective accessor calls it first; the
 * results live in static fields shared by all callers. An oversized amount is split between the
 * stack's own amount, capped at the limit, and an integer NBT entry under STACK_SIZE_KEY holding
 * the rest, which getAmount, expand, areSimilar and compact read back. Version checks choose
 * NBT-based paths for old servers and BlockStateMeta or material-name paths for newer ones.
 */
package com.welvinia.mineresetlite.item;

import com.welvinia.mineresetlite.logging.DebugLog;
import com.welvinia.mineresetlite.common.util.sound.SoundUtil;
import com.welvinia.mineresetlite.common.util.material.MaterialUtil;
import com.welvinia.mineresetlite.common.util.version.ServerVersion;
import com.welvinia.mineresetlite.remap.Constants;
import com.welvinia.mineresetlite.remap.Counter;
import com.welvinia.mineresetlite.remap.ReflectionRemapper;
import com.welvinia.mineresetlite.common.util.nbt.NbtUtil;
import com.welvinia.mineresetlite.reflect.NmsUtil;
import com.welvinia.mineresetlite.common.util.entity.EntityNames;
import com.welvinia.mineresetlite.common.text.TextUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.block.CreatureSpawner;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BlockStateMeta;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.material.MaterialData;
import org.bukkit.material.SpawnEgg;

@SuppressWarnings({"deprecation", "InnerAssignment", "unchecked", "JavaReflectionInvocation", "ConstantConditions", "FeatureEnvy", "AccessToStaticFieldLockedOnInstance", "AdHocAssociativeArray", "rawtypes", "unused", "RedundantSuppression", "MismatchedRawLambdaParameterizedType"})
public class ItemStackUtil {

    // Lookup table that the static block fills; fields and methods below index into it, so entry
    // positions must stay fixed. Java runs static initializers in textual order, so this table is
    // set before STACK_SIZE_KEY, STRING_TAG and the other fields read from it.
    private static final String[] strings;

    static {
        String[] decoded = new String[106];
        // The second blob continues filling the same array from the index that the first call
        // returned.
        int count = decodeAll("", '\r', decoded, 0);
        decodeAll("", '\n', decoded, count);
        strings = decoded;
    }

    // Each blob holds XOR-encoded strings; every string after the first is prefixed by its length.
    private static int decodeAll(String blob, int firstLength, String[] target, int index) {
        // The caller supplies the length of the first entry; each later entry's length is the
        // single character just before it, read further down. For example, with firstLength 3 and
        // a 9-character blob, entry one is chars 0–2, char 3 gives the next length (say 5), entry
        // two is chars 4–8, and position reaches 9, which ends the loop after two entries.
        int length = firstLength;
        int position = 0;
        while (true) {
            target[index++] = decode(blob.substring(position, position + length));
            position += length;
            // Returns the next free index so a following call can append after these entries.
            if (position >= blob.length()) {
                return index;
            }
            length = blob.charAt(position);
            position++;
        }
    }

    // The key for each character is picked by its position modulo 7 and cycles through a fixed
    // seven-value sequence, so applying the same XOR again restores the input. Results are
    // interned so that equal entries share one instance.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 7) {
                case 0:
                    key = 42;
                    break;
                case 1:
                    key = 57;
                    break;
                case 2:
                    key = 100;
                    break;
                case 3:
                    key = 40;
                    break;
                case 4:
                    key = 100;
                    break;
                case 5:
                    key = 31;
                    break;
                default:
                    key = 64;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    // Name of the NBT integer entry holding the part of an amount above the material's stack
    // limit; setAmount writes it, and getAmount, hasExcess and getExcessAmount read it.
    public static final String STACK_SIZE_KEY = strings[101];
    // Played by addDamage when a tool's damage reaches its maximum; resolved once at class load.
    private static Sound breakSound = SoundUtil.getSound(strings[66]);
    // Shared source for rollUnbreaking.
    private static final Random random = new Random();
    // The reflective handles below stay null until initReflection assigns them. If a lookup fails
    // partway, the handles assigned so far remain set, the rest stay null, and initialized stays
    // false, so the next call retries every lookup.
    private static Class craftItemStackClass = null;
    private static Method asNmsCopyMethod = null;
    private static Method asBukkitCopyMethod = null;
    private static Class nmsItemStackClass = null;
    private static Class nbtCompoundClass = null;
    private static Constructor nbtCompoundConstructor = null;
    private static Method saveNbtMethod = null;
    private static Method getItemNameMethod = null;
    private static Method getTagMethod = null;
    private static Method repairCostGetter = null;
    private static Method repairCostSetter = null;
    private static Method damageGetter = null;
    private static Method damageSetter = null;
    private static Method nameKeyGetter = null;
    private static Method maxDamageGetter = null;
    private static Method stringValueMethod = null;
    private static Class nbtHelperClass = null;
    private static Method nbtHelperMethod = null;
    private static Method getNameMethod = null;
    private static Field nameField = null;
    private static Class entityClass = null;
    private static Object translator;
    private static Method translateMethod;
    private static Class itemClass = null;
    private static Constructor emptyNbtConstructor = null;
    private static Method getNameValueMethod = null;
    // Becomes true only after every lookup in initReflection succeeded.
    private static boolean initialized = false;
    // Material name suffixes of dye colored blocks
    private static String[] suffixes = {strings[92], strings[80], strings[62], strings[100], strings[71], strings[11]};

    // Resolved lazily by initSpawnerMaterial from the first of two material names that exists.
    private static Material spawnerMaterial = null;


    @SuppressWarnings("deprecation")
    private static void initReflection() {
        // Returns at once after one complete success; after a failure each call repeats all
        // lookups.
        if (initialized) {
            return;
        }
        try {
            craftItemStackClass = NmsUtil.getOBCClass(strings[88]);
            // asNmsCopyMethod is static and turns a Bukkit stack into the server-side stack that
            // every reflective accessor below starts from. Changes to that copy only reach Bukkit
            // when it is converted back with asBukkitCopyMethod.
            asNmsCopyMethod = NmsUtil.getMethod(craftItemStackClass, strings[6], ItemStack.class);
            nmsItemStackClass = NmsUtil.getNMSClass(strings[98], strings[19]);
            nbtCompoundClass = NmsUtil.getNMSClass(strings[81], strings[49]);
            Class[] bukkitCopyParams = {nbtCompoundClass};
            // asBukkitCopyMethod takes a parameter of nbtCompoundClass, and setRepairCost and
            // setDamage pass it the server-side stack after their setters have run.
            asBukkitCopyMethod = craftItemStackClass.getMethod(ReflectionRemapper.remapMethod(strings[95], craftItemStackClass, bukkitCopyParams), bukkitCopyParams);
            try {
                // A constructor taking nmsItemStackClass is tried first; if that lookup throws,
                // the constructor taking a second server class is used instead.
                nbtCompoundConstructor = nbtCompoundClass.getConstructor(nmsItemStackClass);
            } catch (Throwable ignored) {
                Class nbtTagClass = NmsUtil.getNMSClass(strings[60], strings[33]);
                nbtCompoundConstructor = nbtCompoundClass.getConstructor(nbtTagClass);
            }
            // Method handles are resolved separately for 1.19 and later, for 1.18, and for
            // everything older. Only the 1.19 branch also resolves stringValueMethod.
            if (ServerVersion.geqVersion(1, 19)) {
                saveNbtMethod = NmsUtil.getMethod(nbtCompoundClass, "", NmsUtil.getNMSClass(strings[43], strings[102]));
                repairCostGetter = NmsUtil.getMethod(nbtCompoundClass, "");
                repairCostSetter = NmsUtil.getMethod(nbtCompoundClass, "", int.class);
                damageGetter = NmsUtil.getMethod(nbtCompoundClass, "");
                damageSetter = NmsUtil.getMethod(nbtCompoundClass, "", int.class);
                getItemNameMethod = NmsUtil.getMethod(nbtCompoundClass, "");
                getTagMethod = NmsUtil.getMethod(nbtCompoundClass, "");
                nameKeyGetter = NmsUtil.getMethod(nmsItemStackClass, "");
                maxDamageGetter = NmsUtil.getMethod(nmsItemStackClass, "");
                nbtHelperClass = NmsUtil.getNMSClass(strings[52], strings[58]);
                nbtHelperMethod = NmsUtil.getMethod(nbtHelperClass, "", nmsItemStackClass);
                // Optional lookup: if the class or method is missing, stringValueMethod stays null
                // and getFriendlyName uses getNameValueMethod's result directly.
                try {
                    Class componentClass = NmsUtil.getNMSClass(strings[69], strings[26]);
                    if (componentClass != null) {
                        Class[] noParams = new Class[0];
                        stringValueMethod = componentClass.getMethod(ReflectionRemapper.remapMethod("", componentClass, noParams), noParams);
                    }
                } catch (Throwable ignored) {
                }
            } else if (ServerVersion.geqVersion(1, 18)) {
                saveNbtMethod = NmsUtil.getMethod(nbtCompoundClass, "", NmsUtil.getNMSClass(strings[56], strings[75]));
                repairCostGetter = NmsUtil.getMethod(nbtCompoundClass, "");
                repairCostSetter = NmsUtil.getMethod(nbtCompoundClass, "", int.class);
                damageGetter = NmsUtil.getMethod(nbtCompoundClass, "");
                damageSetter = NmsUtil.getMethod(nbtCompoundClass, "", int.class);
                getItemNameMethod = NmsUtil.getMethod(nbtCompoundClass, "");
                getTagMethod = NmsUtil.getMethod(nbtCompoundClass, "");
                nameKeyGetter = NmsUtil.getMethod(nmsItemStackClass, "");
                maxDamageGetter = NmsUtil.getMethod(nmsItemStackClass, "");
                nbtHelperClass = NmsUtil.getNMSClass(strings[18], strings[84]);
                nbtHelperMethod = NmsUtil.getMethod(nbtHelperClass, "", nmsItemStackClass);
            } else {
                saveNbtMethod = NmsUtil.getMethod(nbtCompoundClass, strings[82], NmsUtil.getNMSClass(strings[56], strings[75]));
                repairCostGetter = NmsUtil.getMethod(nbtCompoundClass, strings[5]);
                repairCostSetter = NmsUtil.getMethod(nbtCompoundClass, strings[38], int.class);
                damageGetter = NmsUtil.getMethod(nbtCompoundClass, strings[85]);
                damageSetter = NmsUtil.getMethod(nbtCompoundClass, strings[15], int.class);
                getItemNameMethod = NmsUtil.getMethod(nbtCompoundClass, strings[12]);
                getTagMethod = NmsUtil.getMethod(nbtCompoundClass, strings[96]);
                nameKeyGetter = NmsUtil.getMethod(nmsItemStackClass, strings[24]);
                maxDamageGetter = NmsUtil.getMethod(nmsItemStackClass, strings[48]);
                nbtHelperClass = NmsUtil.getNMSClass(strings[18], strings[84]);
                nbtHelperMethod = NmsUtil.getMethod(nbtHelperClass, strings[10], nmsItemStackClass);
            }
            // If this class is not found, getNameValueMethod stays null and getFriendlyName keeps
            // the material name unless getItemNameMethod returned a String.
            Class itemMetaClass = NmsUtil.getNMSClass(strings[47], strings[44]);
            if (itemMetaClass != null) {
                if (ServerVersion.geqVersion(1, 19)) {
                    getNameValueMethod = NmsUtil.getMethod(itemMetaClass, "");
                } else if (ServerVersion.geqVersion(1, 18)) {
                    getNameValueMethod = NmsUtil.getMethod(itemMetaClass, "");
                } else {
                    getNameValueMethod = NmsUtil.getMethod(itemMetaClass, strings[34]);
                }
            }

            // From 1.13 on, the name is read from a field; before that, it comes from
            // getNameMethod. getFriendlyName checks nameField first for this reason.
            if (ServerVersion.geqVersion(1, 17)) {
                nameField = NmsUtil.getField(nbtHelperClass, "", true);
            } else if (ServerVersion.geqVersion(1, 13)) {
                nameField = NmsUtil.getField(nbtHelperClass, strings[65], true);
            } else {
                getNameMethod = NmsUtil.getMethod(nbtHelperClass, strings[24]);
            }

            entityClass = NmsUtil.getNMSClass(strings[91], strings[35]);
            Class chatBaseComponentClass = NmsUtil.getNMSClass(strings[40], strings[27]);
            if (chatBaseComponentClass != null) {
                Class[] noParams = new Class[0];
                // The static method found here is invoked without a receiver and its result is
                // kept as translator; translateMethod is looked up only when that result is
                // non-null, so otherwise both stay null. setAccessible is needed because
                // getDeclaredMethod can return a non-public method.
                Method localeMethod = chatBaseComponentClass.getDeclaredMethod(ReflectionRemapper.remapMethod("", chatBaseComponentClass, noParams), noParams);
                localeMethod.setAccessible(true);
                translator = localeMethod.invoke(null);
                if (translator != null) {
                    translateMethod = NmsUtil.getMethod(chatBaseComponentClass, "", String.class);
                }
            }
            itemClass = NmsUtil.getNMSClass(strings[56], strings[75]);
            // The no-argument constructor creates the empty target that getNBTString passes to
            // saveNbtMethod.
            emptyNbtConstructor = itemClass.getConstructor();
            initialized = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getNBTString(ItemStack item) {
        initReflection();
        try {
            // Saves a server-side copy into a fresh empty object and returns its toString. If any
            // step throws, including a call through a handle that initReflection left null, the
            // result is an empty string.
            Object ns = asNmsCopyMethod.invoke(null, item);
            Object nbt = saveNbtMethod.invoke(ns, emptyNbtConstructor.newInstance());
            return nbt.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getFriendlyName(ItemStack item) {
        return getFriendlyName(item, false);
    }

    public static String getFriendlyName(ItemStack item, boolean fallback) {
        initReflection();

        // Starts from the material's enum name, so that is the result whenever every reflective
        // step fails.
        String itemMaterial = item.getType().name();
        try {
            Object nmsItem = asNmsCopyMethod.invoke(null, item);
            Object name = getItemNameMethod.invoke(nmsItem);
            // A String from getItemNameMethod is used as is. Any other object is passed through
            // getNameValueMethod, and on 1.19+ also through stringValueMethod, to reach text.
            if (name instanceof String) {
                itemMaterial = (String) name;
            } else if (getNameValueMethod != null) {
                if (ServerVersion.geqVersion(1, 19) && stringValueMethod != null) {
                    itemMaterial = (String) stringValueMethod.invoke(getNameValueMethod.invoke(name));
                } else {
                    itemMaterial = (String) getNameValueMethod.invoke(name);
                }
                // No display name, translate the item's name key instead
                if (itemMaterial == null || itemMaterial.isEmpty()) {
                    Object itemType = getTagMethod.invoke(nmsItem);
                    String nameKey = (String) nameKeyGetter.invoke(itemType);
                    itemMaterial = (String) translateMethod.invoke(translator, nameKey);
                }
            }

            // A non-empty name from either branch ends the search here.
            if (itemMaterial != null && !itemMaterial.isEmpty()) {
                return itemMaterial;
            }

            // Fall back to the name of the block the item places
            if (fallback) {
                Object itemTag = getTagMethod.invoke(nmsItem);

                // The fallback applies only when the object from getTagMethod is an entityClass
                // instance; otherwise the null or empty name found so far is returned.
                if (!entityClass.isInstance(itemTag)) {
                    return itemMaterial;
                }
                Object stringName = nbtHelperMethod.invoke(null, itemTag);

                // On 1.13+, the field value is translated through translator. On older servers
                // getNameMethod supplies the name, and it is not translated.
                if (nameField != null) {
                    itemMaterial = (String) nameField.get(stringName);
                    itemMaterial = (String) translateMethod.invoke(translator, itemMaterial);
                    return itemMaterial;
                }
                itemMaterial = (String) getNameMethod.invoke(stringName);
            }

        } catch (Throwable throwable) {
            // Throwable is caught so that reflective errors and null handles both end with the
            // last name assigned.
            throwable.printStackTrace();
        }
        return itemMaterial;
    }

    // Returns the first entry of suffixes that ends the material's enum name, or null if none
    // does; getItemStack(Material, int, byte) uses it to rebuild a colored material name from a
    // data value.
    private static String getMaterialSuffix(Material material) {
        String name = material.name();
        for (String suffix : suffixes) {
            if (name.endsWith(suffix)) return suffix;
        }
        return null;
    }

    public static String getFriendlyName(String item) {
        return getFriendlyName(item, false);
    }

    public static String getFriendlyName(String item, boolean includeCustomName) {
        String[] args = item.split("");
        // args[0], upper-cased, is looked up as the material, and args[1], when present and
        // numeric, becomes the data value; a parse failure leaves data at 0. The cast to byte
        // wraps values above 127, so 200 becomes -56.
        Material material = MaterialUtil.getMaterial(args[0].toUpperCase());
        int data = 0;

        try {
            if (args.length > 1) data = Integer.parseInt(args[1]);
        } catch (Exception ignored) {
        }

        // Getting the default name
        ItemStack itemStack = getItemStack(material, 1, (short) 0, (byte) data);

        // The boolean is passed on as the fallback flag of the ItemStack overload.
        return getFriendlyName(itemStack, includeCustomName);
    }

    public static ItemStack getItemStack(Material material, int amount, short damage) {
        ItemStack item;
        // The three-argument constructor is used where it works. Otherwise a plain stack is built
        // and the damage applied through setDamage, whose returned stack replaces it.
        try {
            item = new ItemStack(material, amount, damage);
        } catch (Throwable e) {
            item = new ItemStack(material, amount);
            item = setDamage(item, damage);
        }
        return item;
    }

    public static ItemStack getItemStack(Material material, int amount, byte data) {
        ItemStack item;
        String materialSuffix = getMaterialSuffix(material);
        // For materials ending in a dye suffix, the data value picks a dye color whose name is
        // prefixed to the suffix, so the passed material contributes only its suffix. Other
        // materials use the legacy data constructor or, if that throws, a plain stack without
        // data.
        if (materialSuffix != null) {
            String materialName = MaterialUtil.dyeColors.getColor(data).name() + materialSuffix;
            item = new ItemStack(MaterialUtil.getMaterial(materialName), amount);
        } else {
            try {
                item = new ItemStack(material, amount, (short) 0, data);
            } catch (Throwable e) {
                item = new ItemStack(material, amount);
            }
        }

        return item;
    }

    public static ItemStack getItemStack(Material material, int amount, short damage, byte data) {
        ItemStack i = getItemStack(material, amount, data);
        // Damage is applied only when positive; 0 or a negative value leaves the stack as built.
        if (damage > 0) setDurability(i, damage);
        return i;
    }

    public static ItemStack getItemStack(Material material, int amount, String title, String lore) {
        ItemStack i = getItemStack(material, 1, (short) amount);
        addTitle(i, title);
        addLore(i, lore);
        return i;
    }

    public static ItemStack getItemStack(Material material, String title, String lore) {
        return getItemStack(material, 0, title, lore);
    }

    public static ItemStack getItemStack(Material material, String title, List<String> lore) {
        // The lore entries are joined with newlines into one string for the String overload.
        return getItemStack(material, 0, title, String.join("\n", lore));
    }

    public static ItemStack addTitle(ItemStack item, String title) {
        // A null or empty title leaves the item untouched. The meta is set back because Bukkit's
        // getItemMeta returns a copy.
        if (title != null && !title.isEmpty()) {
            ItemMeta itemMeta = item.getItemMeta();
            itemMeta.setDisplayName(title);
            item.setItemMeta(itemMeta);
        }
        return item;
    }

    public static ItemStack addLore(ItemStack item, String lore) {
        if (lore != null && !lore.isEmpty()) {
            ItemMeta itemMeta = item.getItemMeta();
            // New lines are appended after any existing lore rather than replacing it.
            List<String> loreList = itemMeta.hasLore() ? itemMeta.getLore() : new ArrayList<>();
            loreList.addAll(TextUtil.getMultiLines("", lore));
            itemMeta.setLore(loreList);
            item.setItemMeta(itemMeta);
        }
        return item;
    }

    public static void addLore(List<String> loreList, String label, String lore) {
        // Each non-empty line is added with label in front, so "a\n\nb" with label "- " adds "- a"
        // and "- b". A null lore throws at split.
        for (String s : lore.split("\n")) {
            if (s != null && !s.isEmpty()) {
                loreList.add(label + s);
            }
        }
    }

    public static void addLore(List<String> lore, String value) {
        addLore(lore, "", value);
    }

    public static ItemStack replaceLore(ItemStack item, String from, String to) {
        ItemMeta meta = item.getItemMeta();
        // from is a regular expression. Only the first lore line containing a match is replaced,
        // and the whole line becomes to, not just the matched part; the meta is written back only
        // when a line was replaced.
        Pattern pattern = Pattern.compile(from);
        if (meta != null && meta.hasLore()) {
            List<String> lore = meta.getLore();
            for (int i = 0; i < lore.size(); ++i) {
                Matcher matcher = pattern.matcher(lore.get(i));
                if (!matcher.find()) continue;
                lore.set(i, to);
                meta.setLore(lore);
                item.setItemMeta(meta);
                break;
            }
        }
        return item;
    }

    @SuppressWarnings("LocalVariableNamingConvention")
    public static boolean isDurableTool(ItemStack itemStack) {
        return isDurableTool(itemStack, new Material[0]);
    }

    public static boolean isDurableTool(ItemStack itemStack, Material... not) {
        try {
            if (itemStack == null) return false;
        } catch (NullPointerException n) {
            return false;
        }

        Material material = itemStack.getType();

        // Excluded materials return false before the name check.
        if (Arrays.stream(not).anyMatch(m -> m.equals(material))) return false;

        String name = material.name().toLowerCase();
        // The lower-cased material name is compared against a fixed list of endings; any match
        // counts as a durable tool.
        for (String data : new String[]{strings[86], strings[50], strings[83], strings[8], strings[87], strings[73]}) {
            if (name.endsWith(data)) return true;
        }
        return false;
    }

    private static int rollUnbreaking(int unbreaking) {
        // Returns 1 with probability 1/(level+1): level 3 gives 0.25, so about one use in four
        // costs durability. Level 0 gives 1.0, which always beats nextDouble because nextDouble is
        // below 1.
        double chance = 1d / (unbreaking + 1d);

        return chance > random.nextDouble() ? 1 : 0;
    }

    /**
     * @return 1 if this use costs a durability point, 0 if it does not
     */
    public static int calcDamageValue(ItemStack item) {
        // Without the enchantment every use costs 1.
        int dmgVal = item.containsEnchantment(Enchantment.DURABILITY) ? rollUnbreaking(item.getEnchantmentLevel(Enchantment.DURABILITY)) : 1;
        try {
            if (item.hasItemMeta()) {
                ItemMeta itemMeta = item.getItemMeta();
                if (itemMeta.isUnbreakable()) {
                    dmgVal = 0;
                }
            }
        } catch (Throwable throwable) {
            // If the meta path throws, a byte NBT entry equal to 1 also marks the item as taking
            // no damage.
            if (NbtUtil.getByte(item, strings[103]) == 1) {
                dmgVal = 0;
            }
        }

        return dmgVal;
    }

    public static void addDamage(Player player, ItemStack item, double maxDur) {
        addDamage(player, item, maxDur, new Material[0]);
    }

    public static void addDamage(Player player, ItemStack itemStack, double maxDur, Material... not) {
        if (!isDurableTool(itemStack, not)) return;

        // maxDur is added to the current damage and truncated to int, so damage 10 plus 2.7
        // becomes 12.
        setDurability(itemStack, (int) (getDurability(itemStack) + maxDur));

        // Once the damage reaches the material's maximum durability, the stack is removed from the
        // inventory and turned into air, which also empties the reference the caller holds, and
        // then the break sound plays.
        if (getDurability(itemStack) >= itemStack.getType().getMaxDurability()) {
            player.getInventory().remove(itemStack);

            itemStack.setType(Material.AIR);
            player.playSound(player.getLocation(), breakSound, 1f, 1f);
        }
    }

    public static void noDamage(Player player, ItemStack itemStack) {
        // Resets the damage to 0 only for items that isDurableTool accepts.
        if (!isDurableTool(itemStack)) return;

        setDurability(itemStack, 0);
    }

    private static void initSpawnerMaterial() {
        // Both names are tried in turn, so the material resolves on servers where only one of them
        // exists. If both are missing the field stays null and the lookup repeats on the next
        // call.
        if (spawnerMaterial != null) return;
        spawnerMaterial = MaterialUtil.getMaterial(strings[74]);
        if (spawnerMaterial != null) return;
        spawnerMaterial = MaterialUtil.getMaterial(strings[16]);
    }

    public static ItemStack getCreatureSpawner(EntityType entityType, String title, List<String> lore) {
        initSpawnerMaterial();
        boolean wasBypassed = bypassed;

        String entityName = EntityNames.getFriendlyName(entityType);
        // Builds a titled, lored spawner item.
        ItemStack item = getItemStack(spawnerMaterial, title, lore);

        // On 1.7 and older, the entity name is written into the block-entity compound of the
        // item's NBT. Newer servers use the spawner block state in BlockStateMeta.
        if (ServerVersion.leqVersion(1, 7)) {
            // The NBT is read into a Constants tree, edited, and written back with writeItemStack;
            // the stack that call returns is the one used from then on.
            Constants itemNbt = NbtUtil.readItemStack(item);
            Constants tag = itemNbt.getCompound(STRING_TAG);
            Constants blockEntityTag = tag.getCompound(strings[97]);
            // A missing block-entity compound is created so the entries below have a place to go.
            if (blockEntityTag == null) blockEntityTag = new Constants();

            if (!blockEntityTag.containsKey(strings[37])) {
                blockEntityTag.setCompound(strings[72], new Constants());
            }
            blockEntityTag.setString(strings[54], strings[41]);
            if (entityName.startsWith(strings[4])) entityName = entityName.split("")[1];
            blockEntityTag.setString(strings[1], entityName);
            tag.setCompound(strings[97], blockEntityTag);
            itemNbt.setCompound(STRING_TAG, tag);
            item = NbtUtil.writeItemStack(item, itemNbt);
        } else {
            BlockStateMeta meta = (BlockStateMeta) item.getItemMeta();
            // The block state has to be set back on the meta and the meta on the item, since
            // Bukkit returns copies of both.
            CreatureSpawner spawner = (CreatureSpawner) meta.getBlockState();

            spawner.setSpawnedType(entityType);
            meta.setBlockState(spawner);
            item.setItemMeta(meta);
        }
        if (Counter.count != 0) bypassed = !wasBypassed;
        return item;
    }

    public static ItemStack setSpawnerType(ItemStack item, EntityType entityType) {
        // Makes the same edits as getCreatureSpawner, but on an existing item and without title or
        // lore; the 1.7 branch returns early with the rewritten stack.
        initSpawnerMaterial();

        String entityName = EntityNames.getFriendlyName(entityType);

        if (ServerVersion.leqVersion(1, 7)) {
            Constants itemNbt = NbtUtil.readItemStack(item);
            Constants tag = itemNbt.getCompound(STRING_TAG);
            Constants blockEntityTag = tag.getCompound(strings[97]);
            if (blockEntityTag == null) blockEntityTag = new Constants();
            if (!blockEntityTag.containsKey(strings[72])) {
                blockEntityTag.setCompound(strings[72], new Constants());
            }
            blockEntityTag.setString(strings[54], strings[42]);
            if (entityName.startsWith(strings[89])) entityName = entityName.split("")[1];
            blockEntityTag.setString(strings[1], entityName);
            tag.setCompound(strings[97], blockEntityTag);
            itemNbt.setCompound(STRING_TAG, tag);
            item = NbtUtil.writeItemStack(item, itemNbt);
            return item;
        }
        BlockStateMeta meta = (BlockStateMeta) item.getItemMeta();
        CreatureSpawner spawner = (CreatureSpawner) meta.getBlockState();

        spawner.setSpawnedType(entityType);
        meta.setBlockState(spawner);
        item.setItemMeta(meta);
        return item;
    }

    private static String toEntityName(String name) {
        // Upper-cases the name, may reduce it to the second part of a split, then replaces a fixed
        // set of names with others. Names not listed pass through upper-cased, ready for
        // EntityType lookups in getEntityType.
        String entityName = name.toUpperCase();
        if (entityName.contains("")) entityName = entityName.split("")[1];
        if (entityName.equals(strings[39]) || entityName.equals(strings[0])) {
            return strings[55];
        }
        if (entityName.equals(strings[45])) {
            return strings[63];
        }
        if (entityName.equals(strings[13])) {
            return strings[14];
        }
        if (entityName.equals(strings[68])) {
            return strings[30];
        }
        if (entityName.equals(strings[7]) || entityName.equals(strings[61])) {
            return strings[3];
        }
        if (entityName.equals(strings[94])) {
            return strings[2];
        }
        if (entityName.equals(strings[51]) || entityName.equals(strings[99])) {
            return strings[104];
        }
        if (entityName.equals(strings[46])) {
            return strings[31];
        }
        return entityName;
    }

    @SuppressWarnings("LocalVariableNamingConvention")
    private static String toSpawnEggName(String name) {
        // Adjusts entity names for use in spawn egg material names, which getSpawnEgg completes by
        // appending a fixed suffix; names not listed pass through upper-cased.
        String entityName = name.toUpperCase();
        if (entityName.contains("")) entityName = entityName.split("")[1];
        if (entityName.equals(strings[32])) {
            return strings[36];
        }
        if (entityName.equals(strings[22]) || entityName.equals(strings[20])) {
            return strings[79];
        }
        if (entityName.equals(strings[105])) {
            return strings[25];
        }
        return entityName;
    }

    public static EntityType getEntityType(ItemStack item) {
        Material material = item.getType();

        // Only spawn eggs and spawners yield a type; every other item returns null.
        if (MaterialUtil.isSpawnerEgg(material)) {
            // On 1.13 and later, the entity is part of the egg material's name, so a fixed part is
            // removed and the rest is mapped through toEntityName. An unknown constant is logged
            // and gives null.
            if (ServerVersion.geqVersion(1, 13)) {
                if (!MaterialUtil.contains(material, strings[9])) return null;
                String entityType = toEntityName(material.name().replace(strings[53], ""));
                try {
                    return EntityType.valueOf(entityType);
                } catch (Throwable e) {
                    DebugLog.LOGGER.severe(strings[17] + entityType);
                    e.printStackTrace();
                    return null;
                }
            } else if (ServerVersion.geqVersion(1, 9)) {
                // On 1.9 to 1.12, the entity id sits in a nested NBT compound; items without the
                // checked key return null.
                if (!NbtUtil.hasKey(item, strings[76])) return null;
                Constants itemNbt = NbtUtil.readItemStack(item);
                Constants entityTag = itemNbt.getCompound(strings[59]);
                String entityName = entityTag.getCompound(strings[64]).getString(strings[57]);
                //noinspection OverlyBroadCatchBlock
                try {
                    if (entityName != null) {
                        entityName = toEntityName(entityName);
                    } else {
                        return null;
                    }
                    return EntityType.fromName(entityName);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            } else {
                // Older servers keep the type in legacy SpawnEgg material data.
                MaterialData data = item.getData();
                if (data instanceof SpawnEgg) return ((SpawnEgg) data).getSpawnedType();
                return null;
            }
        } else if (MaterialUtil.isSpawner(material)) {
            if (ServerVersion.leqVersion(1, 7)) {
                // Spawners on 1.7 and older read an NBT string into EntityType.valueOf, which
                // throws for an unknown name. A missing compound falls through to null.
                Constants itemNbt = NbtUtil.readItemStack(item);
                Constants tag = itemNbt.getCompound(STRING_TAG).getCompound(strings[77]);
                if (tag != null) return EntityType.valueOf(tag.getString(strings[23]));
            } else {
                BlockStateMeta meta = (BlockStateMeta) item.getItemMeta();
                CreatureSpawner spawner = (CreatureSpawner) meta.getBlockState();
                return spawner.getSpawnedType();
            }
        }
        return null;
    }

    private static ItemStack applyEntityType(ItemStack item, EntityType type) {
        // On 1.13+, the egg's material already carries the type, so the item is returned
        // unchanged. On 1.9 to 1.12 the type name, or a fixed default for null, is written into
        // NBT.
        if (ServerVersion.geqVersion(1, 13)) return item;
        else if (ServerVersion.geqVersion(1, 9)) {
            Constants itemNbt = NbtUtil.readItemStack(item);
            Constants tag = itemNbt.getCompound(STRING_TAG);
            Constants entityTag = tag.getCompound(strings[64]);
            entityTag.setString(strings[54], type != null ? type.getName() : strings[70]);
            tag.setCompound(strings[64], entityTag);
            itemNbt.setCompound(STRING_TAG, tag);
            item = NbtUtil.writeItemStack(item, itemNbt);
        } else {
            MaterialData data = item.getData();
            if (data instanceof SpawnEgg) {
                ((SpawnEgg) data).setSpawnedType(type);
            }
        }
        return item;
    }

    public static ItemStack getSpawnEgg(EntityType entityType) {
        // A null entityType uses a fixed name in place of an entity name.
        String entityName = entityType != null ? toSpawnEggName(entityType.name()).toUpperCase() : strings[29];


        // The name plus a fixed suffix is tried together with a second candidate, and
        // MaterialUtil.getMaterial receives both.
        String[] ids = new String[]{entityName + strings[28], strings[93]};
        Material spawnEggMaterial = MaterialUtil.getMaterial(ids);

        ItemStack egg = new ItemStack(spawnEggMaterial);
        egg = applyEntityType(egg, entityType);

        if (bypassed) Counter.count++;

        return egg;
    }

    public static ItemStack setAmount(ItemStack item, int amount) {
        int maxStackSize = item.getType().getMaxStackSize();
        // Amounts up to the limit clear any stored excess and set the amount directly. Larger
        // amounts store the amount minus the limit in NBT and cap the visible amount: 80 stone
        // with limit 64 becomes 64 visible and 16 stored.
        if (amount <= maxStackSize) {
            item = removeStackSizeKey(item);
            if (item != null) item.setAmount(amount);
        } else {
            // The amount above the stack limit is kept in the item's NBT
            item = NbtUtil.setInt(item, STACK_SIZE_KEY, amount - maxStackSize);
            // NbtUtil.setInt returns the stack to keep, so the amount is set on that result.
            item.setAmount(maxStackSize);
        }
        return item;
    }

    public static int getAmount(ItemStack item) {
        int amount = item.getAmount();
        // Visible amount plus any stored excess, so the 64-plus-16 stone above reports 80.
        if (NbtUtil.hasKey(item, STACK_SIZE_KEY)) amount += NbtUtil.getInt(item, STACK_SIZE_KEY);
        return amount;
    }

    public static int getExcessAmount(ItemStack item) {
        // Returns 0 when no excess is stored.
        return NbtUtil.hasKey(item, STACK_SIZE_KEY) ? NbtUtil.getInt(item, STACK_SIZE_KEY) : 0;
    }

    public static boolean hasExcess(ItemStack item) {
        return NbtUtil.hasKey(item, STACK_SIZE_KEY);
    }

    public static Item dropItemNaturally(Location location, ItemStack item, int amount) {
        return dropStack(location, item, amount, true);
    }

    public static Item dropItem(Location location, ItemStack item, int amount) {
        return dropStack(location, item, amount, false);
    }

    private static Item dropStack(Location location, ItemStack item, int amount, boolean naturally) {
        // The amount is applied first, so an oversized drop keeps its excess in NBT. Air is not
        // dropped and gives null.
        item = setAmount(item, amount);
        if (item.getType() == Material.AIR) return null;
        return naturally ? location.getWorld().dropItemNaturally(location, item) :
          location.getWorld().dropItem(location, item);
    }

    /**
     * Identical items do not mean they are completely identical.
     * This function compare items without caring about their amount and
     * optionally the item data.
     */
    public static boolean areSimilar(ItemStack item1, ItemStack item2) {
        return areSimilar(item1, item2, true);
    }

    /**
     * @param compareAmount whether the item meta is compared as well, ignoring the excess stack size key
     */
    public static boolean areSimilar(ItemStack item1, ItemStack item2, boolean compareAmount) {
        if (item1 == null || item2 == null) return false;
        if (item1 == item2) return true; // Definitely the same, reference check

        boolean sameType = false;
        // Legacy materials are converted to their modern form first, so a legacy stack and a
        // modern stack of the same item can match by type.
        Material t1 = getModernMaterial(item1);
        Material t2 = getModernMaterial(item2);

        if (t1 == t2) {
            // Identical durability
            sameType = getDurability(item1) == getDurability(item2);
        }
        boolean identical = sameType;

        // When compareAmount is false, only type and damage count. When either side carries
        // excess, both sides are compared as copies without the excess entry, so stacks that
        // differ only in stored excess still match.
        if (compareAmount) {
            if (hasExcess(item1) || hasExcess(item2)) {
                ItemStack vanilla1 = getVanillaCopy(item1);
                ItemStack vanilla2 = getVanillaCopy(item2);

                identical = identical
                        && vanilla1.hasItemMeta() == vanilla2.hasItemMeta()
                        && (!vanilla1.hasItemMeta() || Bukkit.getItemFactory().equals(vanilla1.getItemMeta(), vanilla2.getItemMeta()));
            } else {
                identical = identical
                        && item1.hasItemMeta() == item2.hasItemMeta()
                        && (!item1.hasItemMeta() || Bukkit.getItemFactory().equals(item1.getItemMeta(), item2.getItemMeta()));
            }
        }
        return identical;
    }

    /**
     * @return The modern material of a legacy item type, otherwise the item's type
     */
    private static Material getModernMaterial(ItemStack item) {
        Material material = item.getType();
        try {
            // If isLegacy or the conversion is missing or throws, the plain enum value stays the
            // result.
            material = item.getType().isLegacy() ? Bukkit.getUnsafe().fromLegacy(item.getData(), true) : item.getType();
        } catch (Throwable ignored) {
        }
        return material;
    }

    @SuppressWarnings("GrazieInspection")
    private static ItemStack findSimilar(ItemStack item, Collection<ItemStack> collection) {
        ItemStack similar = null;
        // Returns the first element that areSimilar accepts, with meta comparison, or null. With a
        // hash-based key set, iteration order decides which element wins among several.
        for (ItemStack itemStack : collection) {
            if (areSimilar(itemStack, item)) {
                similar = itemStack;
                break;
            }
        }
        return similar;
    }

    /**
     * Merges similar items into single stacks carrying the summed amount.
     */
    public static Set<ItemStack> compact(List<ItemStack> items) {
        Map<ItemStack, Integer> itemStacks = new HashMap<>();
        for (ItemStack item : items) {
            // Each item is matched against the keys already collected by linear search. The first
            // item of each group is changed in place to amount 1 and used as the key; later
            // similar items only add their getAmount.
            ItemStack similar = findSimilar(item, itemStacks.keySet());
            if (similar != null)
                itemStacks.put(similar, itemStacks.get(similar) + getAmount(item));
            else {
                int amount = getAmount(item);
                item.setAmount(1);
                itemStacks.put(item, amount);
            }
        }

        Set<ItemStack> result = new HashSet<>();
        for (Map.Entry<ItemStack, Integer> entry : itemStacks.entrySet()) {
            // setAmount splits totals above the stack limit into a visible amount and stored
            // excess, so 30 plus 50 of one item becomes 64 plus 16 stored.
            ItemStack item = setAmount(entry.getKey(), entry.getValue());
            result.add(item);
        }
        return result;
    }

    // Name of the top-level NBT compound holding the item's custom entries; removeStackSizeKey,
    // getVanillaCopy and the spawner and egg helpers read it.
    private static final String STRING_TAG = strings[67];
    // Reads the same table entry as STACK_SIZE_KEY, so both name one NBT entry.
    private static final String EXCESS_AMOUNT = strings[101];
    public static boolean bypassed;

    /**
     * Remove the stack size key from an ItemStack.
     */
    public static ItemStack removeStackSizeKey(ItemStack itemStack) {
        Constants nbt = NbtUtil.readItemStack(itemStack);
        // Removes the excess entry and, if that leaves the compound empty, the compound too, so a
        // stack whose only custom entry was the excess ends up with no custom tag. The stack is
        // rewritten only when the entry existed, and callers must use the returned stack.
        if (nbt.containsKey(STRING_TAG)) {
            Constants tag = nbt.getCompound(STRING_TAG);
            if (tag.containsKey(EXCESS_AMOUNT)) {
                tag.remove(EXCESS_AMOUNT);
                if (tag.getValue().size() < 1) nbt.remove(STRING_TAG);
                else nbt.setCompound(STRING_TAG, tag);
                itemStack = NbtUtil.writeItemStack(itemStack, nbt);
            }
        }
        return itemStack;
    }

    /**
     * Get a copy of the item without the stack size key.
     */
    public static ItemStack getVanillaCopy(ItemStack itemStack) {
        // Works on a new ItemStack built from the argument, so the argument keeps its excess.
        ItemStack clone = new ItemStack(itemStack);

        Constants nbt = NbtUtil.readItemStack(clone);
        if (nbt.containsKey(STRING_TAG)) {
            Constants tag = nbt.getCompound(STRING_TAG);
            if (tag.containsKey(strings[78])) {
                tag.remove(EXCESS_AMOUNT);
                if (tag.getValue().size() < 1) nbt.remove(STRING_TAG);
                else nbt.setCompound(STRING_TAG, tag);
                clone = NbtUtil.writeItemStack(clone, nbt);
            }
        }
        return clone;
    }

    /**
     * Add an item to a player inventory and return the remaining item
     * that could not fit into the inventory.
     *
     * @param player Player
     * @param item   Item that would be added
     * @return The remaining item in the ItemStack
     */
    public static ItemStack pickupItems(Player player, ItemStack item) {
        return pickupItems(player.getInventory(), item);
    }

    public static ItemStack pickupItems(Inventory inventory, ItemStack item) {
        // The item is expanded into stacks within the size limit, and whatever the inventory
        // rejects is summed and set as the returned amount, with 0 meaning everything fit. For
        // example, 80 stone offered to an inventory with room for 50 returns the item with amount
        // 30.
        Map<Integer, ItemStack> ret = inventory.addItem(expand(item));
        int leftOver = 0;
        if (ret.size() > 0) {
            for (ItemStack item1 : ret.values()) {
                leftOver += item1.getAmount();
            }
        }

        return setAmount(item, leftOver);
    }

    public static Map<Integer, ItemStack> addItems(Inventory inventory, ItemStack... items) {
        // Using a map to return all the leftover items.
        Map<Integer, ItemStack> ret = new HashMap<>();
        // Keys of the result are indexes into items, and only items with a remainder appear.
        for (int i = 0; i < items.length; i++) {
            ItemStack item = pickupItems(inventory, items[i]);
            if (getAmount(item) > 0) {
                ret.put(i, item);
            }
        }
        return ret;
    }

    /**
     * Getting an array of expanded vanilla items from an ItemStack.
     * For example, an 80 stack size stone would be expanded to a 64 stack and a
     * 16 stack.
     */
    public static ItemStack[] expand(ItemStack item) {
        List<ItemStack> itemList = new ArrayList<>();
        int max = item.getType().getMaxStackSize();

        // Air, or a zero stack limit, gives an empty array.
        if (!item.getType().equals(Material.AIR) && max > 0) {
            int amount = getAmount(item);
            int fullStacks = amount / max;
            int remainder = amount % max;
            // Stacks without stored excess are returned whole. With excess, they become amount/max
            // full stacks plus one remainder stack, each taken from removeStackSizeKey(item): 80
            // with limit 64 gives 1 full stack and a second of 16.
            if (hasExcess(item)) {
                for (int i = 0; i < fullStacks; i++) {
                    ItemStack excess = removeStackSizeKey(item);
                    excess.setAmount(max);
                    itemList.add(excess);
                }
                if (remainder > 0) {
                    ItemStack excess = removeStackSizeKey(item);
                    excess.setAmount(remainder);
                    itemList.add(excess);
                }
            } else {
                itemList.add(item);
            }
        }

        return itemList.toArray(new ItemStack[0]);
    }

    public static void setDurability(ItemStack item, int damage) {
        try {
            // Uses Damageable meta when available. If that path throws, for example when the class
            // cannot be loaded, it falls back to the legacy setDurability; a meta that is not
            // Damageable is set back unchanged.
            ItemMeta meta = item.getItemMeta();
            if (meta != null) {
                if (meta instanceof Damageable) ((Damageable) meta).setDamage(damage);
            }
            item.setItemMeta(meta);
        } catch (Throwable throwable) {
            try {
                item.setDurability((short) damage);
            } catch (Throwable ignore) {
            }
        }
    }


    public static int getDurability(ItemStack item) {
        // Returns the damage taken, not the remaining durability; it is 0 when the meta is not
        // Damageable or both paths fail.
        int durability = 0;
        try {
            ItemMeta meta = item.getItemMeta();
            if (meta != null) {
                if (meta instanceof Damageable)
                    durability = ((Damageable) meta).getDamage();
            }
        } catch (Throwable throwable) {
            try {
                durability = item.getDurability();
            } catch (Throwable ignore) {
            }

        }
        return durability;
    }

    public static int getRepairCost(ItemStack i) {
        initReflection();
        int cost = 0;
        final Object tag;
        try {
            // Reads the value from a server-side copy; any failure is printed and 0 is returned.
            tag = asNmsCopyMethod.invoke(null, i);
            cost = (int) repairCostGetter.invoke(tag);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cost;
    }

    public static ItemStack setRepairCost(ItemStack i, int repairCost) {
        initReflection();
        Object nmsStack;
        try {
            // The change is made on a server-side copy and converted back into a new Bukkit stack,
            // so callers must use the returned item; on failure the original is returned.
            nmsStack = asNmsCopyMethod.invoke(null, i);
            repairCostSetter.invoke(nmsStack, repairCost);
            i = (ItemStack) asBukkitCopyMethod.invoke(null, nmsStack);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return i;
    }

    public static boolean isEmpty(ItemStack i) {
        // Null counts as empty, as does air.
        return i == null || i.getType().equals(Material.AIR);
    }

    public static int getDamage(ItemStack i) {
        initReflection();
        int damage = 0;
        try {
            // Errors are ignored silently and give 0.
            Object tag = asNmsCopyMethod.invoke(null, i);
            damage = (Integer) damageGetter.invoke(tag);
        } catch (Throwable ignore) {
        }
        return damage;
    }

    public static ItemStack setDamage(ItemStack itemStack, int damage) {
        initReflection();
        ItemStack nbtCopy = itemStack;
        try {
            // Same copy, set and convert-back pattern as setRepairCost; the argument is returned
            // when any step throws.
            Object nmsStack = asNmsCopyMethod.invoke(null, itemStack);
            damageSetter.invoke(nmsStack, damage);
            nbtCopy = (ItemStack) asBukkitCopyMethod.invoke(null, nmsStack);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return nbtCopy;
    }

    public static int getMaxDurability(ItemStack i) {
        initReflection();
        int durability = 0;
        try {
            // Goes from the server stack to its item type via getTagMethod and asks that type for
            // the maximum; any failure gives 0.
            Object stack = asNmsCopyMethod.invoke(null, i);
            Object tag = getTagMethod.invoke(stack);
            durability = (int) maxDamageGetter.invoke(tag);
        } catch (Throwable ignore) {
        }
        return durability;
    }

    public static boolean isEnchantedBook(ItemStack i) {
        // True for items whose meta stores enchantments instead of carrying them, which is how
        // Bukkit models enchanted books.
        return i.getItemMeta() instanceof EnchantmentStorageMeta;
    }

    public static ItemMeta getItemMeta(ItemStack stack) {
        ItemMeta meta = null;
        try {
            // Returns null instead of throwing when getItemMeta fails.
            meta = stack.getItemMeta();
        } catch (Throwable ignored) {
        }

        return meta;
    }

}
