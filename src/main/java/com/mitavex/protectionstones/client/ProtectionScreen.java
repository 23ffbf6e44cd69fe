/*
 * Shows one protected region's data, received from the server as a payload, and sends each user
 * edit back as an action packet. Each packet carries the region id, a toggle kind and optional
 * text. initScaled builds only the active tab's widgets, choosing them by canManage and canAdmin.
 * extractScaled then draws the panels and text behind them. Both methods take their positions from
 * shared helpers based on sectionTop and panelHeight, so drawn labels and widgets line up. The
 * static lastTab and lastRegionId keep the chosen tab across new instances for the same region.
 * selectedMemberIndex holds a clicked member row until the tab changes.
 */
package com.mitavex.protectionstones.client;

import com.mitavex.protectionstones.command.ProtectionCommand;
import com.mitavex.protectionstones.lang.PSLang;
import com.mitavex.protectionstones.network.ProtectionActionC2SPacket;
import com.mitavex.protectionstones.network.ProtectionViewPayload;
import com.mitavex.protectionstones.protection.ProtectionToggle;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

/**
 * Supplies FittedScreen's scaled hooks for building, drawing and clicking, and reports a fixed
 * panel width through panelWidth.
 */
public class ProtectionScreen extends FittedScreen {
    /**
     * left() subtracts 192, half of this, to centre the panel; the content width 352 is this minus
     * a 16 px inset on each side.
     */
    private static final int PANEL_WIDTH = 384;
    /**
     * The header box (y+10 to y+56) and the tab row (y+62 to y+82) sit above this offset; all tab
     * content is laid out below it.
     */
    private static final int SECTION_OFFSET = 94;
    /**
     * formWidth subtracts this plus a 10 px gap for managers: 352 - 138 = 214 px left for the form
     * column.
     */
    private static final int SUMMARY_WIDTH = 128;
    private final ProtectionViewPayload view;
    private enum Tab { GENERAL, MEMBERS, ADMIN }
    // Remembers the open tab when the same region's screen is reopened.
    private static Tab lastTab = Tab.GENERAL;
    /**
     * Paired with lastTab; the saved tab is reused only when a new payload's regionId equals this
     * value.
     */
    private static String lastRegionId = "";
    private Tab tab;
    private EditBox radius;
    private EditBox speedLevel;
    private EditBox name;
    private EditBox enterGreeting;
    private EditBox exitGreeting;
    private EditBox member;
    /**
     * This is an index into visibleMembers(), not into the full member list, and -1 means no row
     * is chosen. It is reset on tab change because the indices belong to the rendered list.
     */
    private int selectedMemberIndex = -1;
    private EditBox owner;
    private final String language;

    /**
     * Every label is resolved with the language code carried in the payload.
     */
    private String t(String key, Object... args) { return PSLang.text(language, key, args); }

    public ProtectionScreen(ProtectionViewPayload view) {
        super(Component.literal("Protection Stone"));
        this.view = view;
        this.language = view.languageCode();
        // Reopening the same region restores the last tab. A saved ADMIN tab falls back to GENERAL
        // when this viewer lacks admin rights, so the ADMIN tab's widgets are never built for
        // them.
        Tab requested = view.regionId().equals(lastRegionId) ? lastTab : Tab.GENERAL;
        this.tab = requested == Tab.ADMIN && !view.canAdmin() ? Tab.GENERAL : requested;
        lastRegionId = view.regionId();
        lastTab = this.tab;
    }
    private void send(ProtectionToggle action) { send(action, ""); }
    /**
     * Actions without text send an empty string. The screen never changes the payload itself, so
     * shown values stay as received.
     */
    private void send(ProtectionToggle action, String text) { ClientPacketDistributor.sendToServer(new ProtectionActionC2SPacket(view.regionId(), action, text)); }

    private void selectTab(Tab next) {
        // Selecting the current tab returns early, which keeps the member selection and avoids a
        // rebuild.
        if (this.tab == next) return;
        this.tab = next;
        lastTab = next;
        this.selectedMemberIndex = -1;
        // The rebuild reruns initScaled, so only widgets for the new tab exist afterwards.
        this.rebuildWidgets();
    }

    @Override protected void initScaled() {
        int x = left() + 16;
        int w = 352;
        int generalW = formWidth();
        int summaryX = x + generalW + 10;
        // Two toggle columns with a 10 px gap: (352 - 10) / 2 = 171 px each.
        int halfW = (w - 10) / 2;
        List<Tab> tabs = view.canAdmin() ? List.of(Tab.GENERAL, Tab.MEMBERS, Tab.ADMIN) : List.of(Tab.GENERAL, Tab.MEMBERS);
        // Equal-width tabs with 6 px gaps: three tabs give (352 - 12) / 3 = 113, two give (352 -
        // 6) / 2 = 173.
        int tabW = (w - 6 * (tabs.size() - 1)) / tabs.size();
        for (int i = 0; i < tabs.size(); i++) {
            Tab entry = tabs.get(i);
            this.addRenderableWidget(new PSButton(x + i * (tabW + 6), top() + 62, tabW, 20, Component.literal(tabLabel(entry)), b -> selectTab(entry)).selected(entry == tab));
        }

        // Only managers get editable General widgets; other viewers see the read-only rows drawn
        // by renderGeneral.
        if (tab == Tab.GENERAL && view.canManage()) {
            int saveW = 56;
            int clearW = 52;
            // With the 214 px form column this gives 214 - 56 - 52 - 12 = 94 px. The Save and
            // Clear buttons follow it, each after a 6 px gap.
            int nameW = generalW - saveW - clearW - 12;
            name = new EditBox(font, x, sectionTop() + 28, nameW, 18, Component.literal(t("screen.name")));
            name.setMaxLength(48);
            name.setValue(view.customName());
            name.setHint(Component.literal(view.propertyName()));
            this.addRenderableWidget(name);
            // The lambda reads the field when clicked, so whatever the user typed is sent, not the
            // initial value.
            this.addRenderableWidget(button(x + nameW + 6, sectionTop() + 28, saveW, 18, t("screen.save"), b -> send(ProtectionToggle.SET_NAME, name.getValue())));
            this.addRenderableWidget(button(x + nameW + 12 + saveW, sectionTop() + 28, clearW, 18, t("screen.clear"), b -> send(ProtectionToggle.CLEAR_NAME)));
            int greetingButtonW = 56;
            int greetingW = generalW - greetingButtonW - 6;
            enterGreeting = new EditBox(font, x, sectionTop() + 62, greetingW, 18, Component.literal(t("screen.enter")));
            enterGreeting.setMaxLength(120);
            enterGreeting.setValue(view.enterGreeting());
            enterGreeting.setHint(Component.literal(t("greeting.enter", view.propertyName())));
            this.addRenderableWidget(enterGreeting);
            this.addRenderableWidget(button(x + generalW - greetingButtonW, sectionTop() + 62, greetingButtonW, 18, t("screen.save"), b -> send(ProtectionToggle.SET_ENTER_GREETING, enterGreeting.getValue())));
            exitGreeting = new EditBox(font, x, sectionTop() + 96, greetingW, 18, Component.literal(t("screen.exit")));
            exitGreeting.setMaxLength(120);
            exitGreeting.setValue(view.exitGreeting());
            exitGreeting.setHint(Component.literal(t("greeting.exit", view.propertyName())));
            this.addRenderableWidget(exitGreeting);
            this.addRenderableWidget(button(x + generalW - greetingButtonW, sectionTop() + 96, greetingButtonW, 18, t("screen.save"), b -> send(ProtectionToggle.SET_EXIT_GREETING, exitGreeting.getValue())));
            // The size field sits in the summary column at top+18; renderGeneral skips its own
            // size line in that case so the two do not overlap.
            if (view.rangeEditable()) {
                radius = new EditBox(font, summaryX, sectionTop() + 18, 70, 18, Component.literal(t("screen.size")));
                radius.setMaxLength(3);
                radius.setValue(Integer.toString(view.protectionSize()));
                this.addRenderableWidget(radius);
                // Right-aligns the 52 px button inside the 128 px summary column: summaryX + 76.
                this.addRenderableWidget(button(summaryX + SUMMARY_WIDTH - 52, sectionTop() + 18, 52, 18, t("screen.apply"), b -> send(ProtectionToggle.SET_RANGE, radius.getValue())));
            }
            if (view.spawnStone()) {
                speedLevel = new EditBox(font, summaryX, sectionTop() + 116, 70, 18, Component.literal(t("screen.speed")));
                // A single character is allowed. The text is sent unparsed, and renderGeneral
                // labels the field with the range 0-5.
                speedLevel.setMaxLength(1);
                speedLevel.setValue(Integer.toString(view.spawnSpeedLevel()));
                this.addRenderableWidget(speedLevel);
                this.addRenderableWidget(button(summaryX + SUMMARY_WIDTH - 52, sectionTop() + 116, 52, 18, t("screen.apply"), b -> send(ProtectionToggle.SET_SPEED_LEVEL, speedLevel.getValue())));
            }
            // The toggle rows start below the wrapped tips and flags title, so their height
            // depends on the translated text.
            int row = sectionTop() + togglesOffset();
            if (view.spawnStone()) {
                // Spawn stones show a different set of six flags. Each button only shows the
                // payload's value and sends its kind with no text.
                this.addRenderableWidget(toggle(x, row, halfW, "flag.hostile_spawn", view.allowHostileSpawn(), ProtectionToggle.HOSTILE_SPAWN));
                this.addRenderableWidget(toggle(x + halfW + 10, row, halfW, "flag.pvp", view.allowPvp(), ProtectionToggle.PVP));
                this.addRenderableWidget(toggle(x, row + 24, halfW, "flag.damage", view.allowDamage(), ProtectionToggle.DAMAGE));
                this.addRenderableWidget(toggle(x + halfW + 10, row + 24, halfW, "flag.fall_damage", view.allowFallDamage(), ProtectionToggle.FALL_DAMAGE));
                this.addRenderableWidget(toggle(x, row + 48, halfW, "flag.regeneration", view.persistentRegeneration(), ProtectionToggle.PERSISTENT_REGEN));
                this.addRenderableWidget(toggle(x + halfW + 10, row + 48, halfW, "flag.healing", view.softHealing(), ProtectionToggle.SOFT_HEALING));
            } else {
                this.addRenderableWidget(toggle(x, row, halfW, "flag.break", view.allowBlockBreak(), ProtectionToggle.BLOCK_BREAK));
                this.addRenderableWidget(toggle(x + halfW + 10, row, halfW, "flag.place", view.allowBlockPlace(), ProtectionToggle.BLOCK_PLACE));
                this.addRenderableWidget(toggle(x, row + 24, halfW, "flag.containers", view.allowChestAccess(), ProtectionToggle.CHEST_ACCESS));
                this.addRenderableWidget(toggle(x + halfW + 10, row + 24, halfW, "flag.hostile_spawn", view.allowHostileSpawn(), ProtectionToggle.HOSTILE_SPAWN));
                this.addRenderableWidget(toggle(x, row + 48, halfW, "flag.mob_damage", view.allowHostilePlayerDamage(), ProtectionToggle.HOSTILE_PLAYER_DAMAGE));
                this.addRenderableWidget(toggle(x + halfW + 10, row + 48, halfW, "flag.pvp", view.allowPvp(), ProtectionToggle.PVP));
            }
        }

        if (tab == Tab.MEMBERS && view.canManage()) {
            int buttonW = 84;
            // The input takes what the two 84 px buttons leave: 352 - 168 - 12 = 172 px.
            int fieldW = w - buttonW * 2 - 12;
            member = new EditBox(font, x, membersInputY(), fieldW, 18, Component.literal(t("screen.player")));
            member.setMaxLength(40);
            member.setHint(Component.literal(t("screen.player_hint")));
            this.addRenderableWidget(member);
            this.addRenderableWidget(button(x + fieldW + 6, membersInputY(), buttonW, 18, t("screen.add"), b -> send(ProtectionToggle.ADD_MEMBER, member.getValue())));
            // Remove targets the clicked row if one is selected, otherwise the typed name.
            this.addRenderableWidget(button(x + fieldW + 12 + buttonW, membersInputY(), buttonW, 18, t("screen.remove"), b -> send(ProtectionToggle.REMOVE_MEMBER, removeMemberTarget())));
        }

        if (tab == Tab.ADMIN && view.canAdmin()) {
            int buttonW = 90;
            // Prefilled with the current owner; the width is 352 - 90 - 6 = 256 px.
            owner = new EditBox(font, x, sectionTop() + 72, w - buttonW - 6, 18, Component.literal(t("screen.new_owner")));
            owner.setMaxLength(40);
            owner.setValue(view.ownerName());
            this.addRenderableWidget(owner);
            this.addRenderableWidget(button(x + w - buttonW, sectionTop() + 72, buttonW, 18, t("screen.transfer"), b -> send(ProtectionToggle.SET_OWNER, owner.getValue())));
            Button restore = button(x, sectionTop() + 96, 130, 18, t("screen.restore_latest"), b -> send(ProtectionToggle.RESTORE_LATEST));
            // Restore stays disabled unless the payload marks the latest backup as full.
            restore.active = view.latestBackupFull();
            this.addRenderableWidget(restore);
        }

        if (view.canManage()) {
            // Four footer buttons with three 6 px gaps: (352 - 18) / 4 = 83 px each.
            int buttonW = (w - 18) / 4;
            int bottom = footerTop();
            this.addRenderableWidget(button(x, bottom, buttonW, 20, t("screen.show_border"), b -> send(ProtectionToggle.SHOW_RANGE)));
            this.addRenderableWidget(button(x + buttonW + 6, bottom, buttonW, 20, t("screen.set_home"), b -> send(ProtectionToggle.SET_HOME)));
            // Both the label and the sent action are chosen from hiddenStone in this payload.
            this.addRenderableWidget(button(x + (buttonW + 6) * 2, bottom, buttonW, 20, view.hiddenStone() ? t("screen.unhide") : t("screen.hide"), b -> send(view.hiddenStone() ? ProtectionToggle.UNHIDE_STONE : ProtectionToggle.HIDE_STONE)));
            this.addRenderableWidget(button(x + (buttonW + 6) * 3, bottom, buttonW, 20, t("screen.close"), b -> onClose()));
        } else {
            // Non-managers get only a right-aligned Close button.
            this.addRenderableWidget(button(x + w - 100, footerTop(), 100, 20, t("screen.close"), b -> onClose()));
        }
    }

    private String tabLabel(Tab entry) {
        return switch (entry) {
            case GENERAL -> t("screen.tab.general");
            case MEMBERS -> t("screen.tab.members", view.memberNames().size());
            case ADMIN -> t("screen.tab.admin");
        };
    }


    private Button toggle(int x, int y, int w, String label, boolean value, ProtectionToggle action) {
        // Labels read like "name: on". The click sends just the toggle kind, leaving the new state
        // to the receiver.
        return new PSButton(x, y, w, 20, Component.literal(t(label) + ": " + t(value ? "common.on" : "common.off")), b -> send(action));
    }

    private Button button(int x, int y, int w, int h, String label, Button.OnPress press) {
        return new PSButton(x, y, w, h, Component.literal(label), press);
    }

    @Override protected void extractScaled(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
        // The outer panel, header box and section box are drawn first and text after.
        // super.extractScaled is called last so whatever it draws lies above them.
        int x = left(), y = top(), w = PANEL_WIDTH, h = panelHeight();
        drawPanel(g, x, y, w, h, 0xFFF4FBFF, 0xFF7CCEF2);
        drawPanel(g, x + 12, y + 10, w - 24, 46, 0xFFDDF4FF, 0xFF7CCEF2);
        // The section box starts 6 px above sectionTop so the tab headings at top+2 sit inside it.
        drawPanel(g, x + 12, sectionTop() - 6, w - 24, sectionHeight(), 0xFFEAF7FF, 0xFFB2E5FA);
        String title = (view.spawnStone() ? t("screen.title_spawn") : t("screen.title")) + " " + view.protectionSize() + "x" + view.protectionSize();
        // Trimmed to the inner width minus 32 so long property names end with an ellipsis instead
        // of overflowing.
        g.text(font, trimToWidth(title + " - " + view.propertyName(), w - 32), x + 16, y + 18, 0xFF1F4F69, false);
        // Capped at 170 px so the owner text ends before the position text at x + 196.
        g.text(font, trimToWidth(t("screen.owner", view.ownerName()), 170), x + 16, y + 34, 0xFF233548, false);
        g.text(font, t("screen.position", view.x(), view.y(), view.z()), x + 196, y + 34, 0xFF4D6A82, false);
        switch (tab) {
            case GENERAL -> renderGeneral(g, x + 16, w - 32);
            case MEMBERS -> renderMembers(g, x + 16, w - 32);
            case ADMIN -> renderAdmin(g, x + 16, w - 32);
        }
        super.extractScaled(g, mouseX, mouseY, delta);
    }

    private void renderGeneral(GuiGraphicsExtractor g, int x, int w) {
        int top = sectionTop();
        // The read-only view draws five rows 22 px apart, starting at top+18.
        if (!view.canManage()) {
            String[] rows = {
                t("screen.size_value", view.protectionSize(), view.protectionSize()),
                t("screen.name") + ": " + view.propertyName(),
                t("screen.home") + ": " + view.homeCoordinates(),
                t("screen.expiry") + ": " + expiryText(),
                readOnlyFlags()
            };
            for (int i = 0; i < rows.length; i++) {
                drawSoftBox(g, x, top + 18 + i * 22, w, 18);
                g.text(font, trimToWidth(rows[i], w - 10), x + 5, top + 23 + i * 22, 0xFF4D6A82, false);
            }
            g.text(font, t("screen.summary"), x, top + 2, 0xFF1F4F69, false);
            return;
        }
        int gw = formWidth();
        int summaryX = x + gw + 10;
        g.text(font, t("screen.name"), x, top + 18, 0xFF1F4F69, false);
        g.text(font, t("screen.enter"), x, top + 52, 0xFF1F4F69, false);
        g.text(font, t("screen.exit"), x, top + 86, 0xFF1F4F69, false);
        // The same tips text and width feed flagsLabelOffset, so the flags title and toggles are
        // placed below however many lines it wraps to.
        drawWrapped(g, t("screen.tips"), x, top + 120, gw, 0xFF4D6A82);
        String flagsTitle = view.spawnStone() ? t("screen.spawn_flags") : t("screen.flags");
        drawWrapped(g, flagsTitle, x, top + flagsLabelOffset(), w, 0xFF1F4F69);
        g.text(font, view.rangeEditable() ? t("screen.size") : t("screen.summary"), summaryX, top + 4, 0xFF1F4F69, false);
        if (!view.rangeEditable()) summaryLine(g, summaryX, top + 18, t("screen.size_value", view.protectionSize(), view.protectionSize()));
        summaryLine(g, summaryX, top + 40, t("screen.expiry") + ": " + expiryText());
        summaryLine(g, summaryX, top + 62, t("screen.home") + ": " + (view.customHomeSet() ? view.homeCoordinates() : t("screen.home_stone")));
        summaryLine(g, summaryX, top + 84, t("screen.stone") + ": " + (view.hiddenStone() ? t("screen.hidden") : t("screen.visible")));
        if (view.spawnStone()) g.text(font, t("screen.speed") + " (0-5)", summaryX, top + 106, 0xFF1F4F69, false);
    }

    private void summaryLine(GuiGraphicsExtractor g, int x, int y, String text) {
        drawSoftBox(g, x, y, SUMMARY_WIDTH, 18);
        g.text(font, trimToWidth(text, SUMMARY_WIDTH - 10), x + 5, y + 5, 0xFF4D6A82, false);
    }

    private void renderMembers(GuiGraphicsExtractor g, int x, int w) {
        int top = sectionTop();
        g.text(font, t("screen.tab.members", view.memberNames().size()), x, top + 2, 0xFF1F4F69, false);
        g.text(font, trimToWidth(view.canManage() ? t("screen.members_help") : t("screen.members_readonly"), w), x, top + 12, 0xFF4D6A82, false);
        drawSoftBox(g, x, memberListTop() - 4, w, membersListHeight());
        if (view.memberNames().isEmpty()) {
            g.text(font, t("screen.members_none"), x + 4, memberListTop(), 0xFF4D6A82, false);
            return;
        }
        List<String> visible = visibleMembers();
        for (int i = 0; i < visible.size(); i++) {
            int rowY = memberListTop() + i * 12;
            // Highlighting only shows for managers, matching mouseClickedScaled, which only
            // selects rows for them.
            if (i == selectedMemberIndex && view.canManage()) {
                // A translucent band across the row plus a solid 4 px bar at its left edge.
                g.fill(x - 2, rowY - 1, x + w - 10, rowY + 9, 0x3329B6F6);
                g.fill(x - 2, rowY - 1, x + 2, rowY + 9, 0xFF29B6F6);
            }
            g.text(font, "- " + visible.get(i), x + 4, rowY, 0xFF4D6A82, false);
        }
        // Reports how many names did not fit, e.g. 15 members with 13 visible shows 2 more.
        if (view.memberNames().size() > visible.size()) {
            g.text(font, t("screen.members_more", view.memberNames().size() - visible.size()), x + w - 90, memberListTop(), 0xFF8AA3B5, false);
        }
    }

    private void renderAdmin(GuiGraphicsExtractor g, int x, int w) {
        int top = sectionTop();
        g.text(font, t("screen.tab.admin"), x, top + 2, 0xFF1F4F69, false);
        // A blank usage string is shown as backups being disabled; a blank date is shown as no
        // backup.
        String backupLine = view.backupUsage().isBlank() ? t("screen.backups_disabled") : t("screen.backups", view.backupUsage());
        String latestLine = view.latestBackupDate().isBlank() ? t("screen.backup_none") : t("screen.backup_latest", view.latestBackupDate(), t(view.latestBackupFull() ? "backup.full" : "backup.meta"));
        drawSoftBox(g, x, top + 14, w, 18);
        drawSoftBox(g, x, top + 36, w, 18);
        g.text(font, trimToWidth(backupLine, w - 10), x + 5, top + 20, 0xFF4D6A82, false);
        g.text(font, trimToWidth(latestLine, w - 10), x + 5, top + 42, 0xFF4D6A82, false);
        g.text(font, t("screen.new_owner"), x, top + 62, 0xFF1F4F69, false);
    }

    private String expiryText() {
        // A negative remaining time is shown as never expiring.
        return view.expiresInMillis() < 0 ? t("expiry.never") : ProtectionCommand.formatDuration(language, view.expiresInMillis());
    }

    private String readOnlyFlags() {
        String yes = t("common.yes");
        String no = t("common.no");
        // The read-only row shows only a subset of the flags: two for spawn stones, four
        // otherwise.
        if (view.spawnStone()) return t("flag.pvp") + ": " + (view.allowPvp() ? yes : no) + " | " + t("flag.damage") + ": " + (view.allowDamage() ? yes : no);
        return t("flag.break") + ": " + (view.allowBlockBreak() ? yes : no) + " | " + t("flag.place") + ": " + (view.allowBlockPlace() ? yes : no) + " | " + t("flag.containers") + ": " + (view.allowChestAccess() ? yes : no) + " | " + t("flag.pvp") + ": " + (view.allowPvp() ? yes : no);
    }

    private String removeMemberTarget() {
        List<String> visible = visibleMembers();
        // The index is checked against the current visible list. member is null when the Members
        // widgets were never built, and then an empty string is sent.
        return selectedMemberIndex >= 0 && selectedMemberIndex < visible.size() ? visible.get(selectedMemberIndex) : member == null ? "" : member.getValue();
    }

    // Only as many members as fit in the list box (12 px per row).
    private List<String> visibleMembers() {
        // Non-managers have a 140 px section, so the list height is 114 - 26 - 8 = 80 and (80 - 4)
        // / 12 = 6 rows. Managers have at least 226 px, giving 166 and 13 rows. At least one row
        // is always shown.
        int rows = Math.max(1, (membersListHeight() - 4) / 12);
        return view.memberNames().subList(0, Math.min(view.memberNames().size(), rows));
    }

    @Override protected boolean mouseClickedScaled(MouseButtonEvent click, boolean doubled) {
        if (tab == Tab.MEMBERS && view.canManage()) {
            int x = left() + 16;
            List<String> visible = visibleMembers();
            for (int i = 0; i < visible.size(); i++) {
                int rowY = memberListTop() + i * 12;
                // The hit area runs from 2 px left of the text to 22 px short of the panel edge.
                // Vertically it spans rowY - 2 to rowY + 10, slightly taller than the highlight.
                if (click.x() >= x - 2 && click.x() <= left() + PANEL_WIDTH - 22 && click.y() >= rowY - 2 && click.y() <= rowY + 10) {
                    selectedMemberIndex = i;
                    // Copying the name into the focused input lets Add and Remove work on it
                    // directly.
                    if (member != null) { member.setValue(visible.get(i)); setFocused(member); }
                    return true;
                }
            }
        }
        // Clicks outside member rows go to the normal widget handling.
        return super.mouseClickedScaled(click, doubled);
    }

    @Override protected int panelWidth() { return PANEL_WIDTH; }
    /**
     * The tab offset, the section, an 8 px gap and a 30 px footer: a non-manager without admin
     * gets 94 + 140 + 38 = 272.
     */
    @Override protected int panelHeight() { return SECTION_OFFSET + sectionHeight() + 8 + 30; }

    private int sectionHeight() {
        // Taking the maximum over all tabs keeps the panel size fixed when switching. For
        // managers, togglesOffset + 48 + 20 is the bottom of the third toggle row, and 14 px more
        // is added as margin.
        int general = view.canManage() ? Math.max(226, togglesOffset() + 48 + 20 + 14) : 140;
        int members = 112;
        int admin = view.canAdmin() ? 124 : 0;
        return Math.max(general, Math.max(members, admin));
    }

    /**
     * This is 214 px for managers and the full 352 otherwise.
     */
    private int formWidth() { return 352 - (view.canManage() ? SUMMARY_WIDTH + 10 : 0); }
    /**
     * Each wrapped line of tips takes 10 px below top+120, plus a 4 px gap.
     */
    private int flagsLabelOffset() { return 120 + wrappedLines(t("screen.tips"), formWidth()) * 10 + 4; }
    private int togglesOffset() { String flagsTitle = view.spawnStone() ? t("screen.spawn_flags") : t("screen.flags"); return flagsLabelOffset() + wrappedLines(flagsTitle, 352) * 10 + 2; }
    private int sectionTop() { return top() + SECTION_OFFSET; }
    private int footerTop() { return top() + panelHeight() - 30; }
    private int left() { return this.width / 2 - 192; }
    /**
     * The panel is centred vertically, but panelHeight depends on font measurements, so font must
     * be set before this is called.
     */
    private int top() { return this.height / 2 - panelHeight() / 2; }
    private int memberListTop() { return sectionTop() + 26; }
    private int membersInputY() { return sectionTop() + sectionHeight() - 26; }
    private int membersListHeight() { return Math.max(36, membersInputY() - memberListTop() - 8); }
    /**
     * At least one line is counted and the width is clamped to 20, so empty or narrow text still
     * reserves space.
     */
    private int wrappedLines(String text, int width) { return Math.max(1, this.font.split(Component.literal(text), Math.max(20, width)).size()); }
    private void drawWrapped(GuiGraphicsExtractor g, String text, int x, int y, int width, int color) {
        int offset = 0;
        for (FormattedCharSequence line : this.font.split(Component.literal(text), width)) {
            g.text(font, line, x, y + offset, color, false);
            offset += 10;
        }
    }
    /**
     * Returns "" for null and the text unchanged if it fits. Otherwise it shortens the text until
     * it fits in max minus the ellipsis width (at least 4 px), keeping at least one character, and
     * appends "...".
     */
    private String trimToWidth(String text, int max) { if (text == null || text.isEmpty() || font.width(text) <= max) return text == null ? "" : text; int safe = Math.max(4, max - font.width("...")); int len = text.length(); while (len > 1 && font.width(text.substring(0, len)) > safe) len--; return text.substring(0, len) + "..."; }
    /**
     * Two overlapping border rectangles leave 2 px notched corners. The fill is inset 2 px, and a
     * translucent 4 px shadow falls right of and below the panel.
     */
    private void drawPanel(GuiGraphicsExtractor g, int x, int y, int w, int h, int fill, int border) { g.fill(x + 2, y, x + w - 2, y + h, border); g.fill(x, y + 2, x + w, y + h - 2, border); g.fill(x + 2, y + 2, x + w - 2, y + h - 2, fill); g.fill(x + w, y + 4, x + w + 4, y + h + 4, 0x18000000); g.fill(x + 4, y + h, x + w + 4, y + h + 4, 0x18000000); }
    /**
     * A 1 px darker outline around a lighter inner fill.
     */
    private void drawSoftBox(GuiGraphicsExtractor g, int x, int y, int w, int h) { g.fill(x, y, x + w, y + h, 0xFFD9EEF8); g.fill(x + 1, y + 1, x + w - 1, y + h - 1, 0xFFF7FCFF); }
}
