/*
 * Holds the asset name tables that ResourceManager indexes by slot number. An entry's position is
 * its slot id, so reordering an array changes which asset every slot loads.
 */
package app.render;

public abstract class ResourceNames {

	/**
	 * Background image file names, which ResourceManager reaches through BaseScreen rather than
	 * reading this table directly.
	 */
	public final static String[] backgroundNames = { 
		"background_0.jpg", "bg_sunrise.jpg", 
		"bg_mountains.jpg", "bg_gc.jpg",
		"bg_aspens.jpg", "bg_tascana.jpg" 
	};

	/**
	 * Base names of font pairs; loadFont adds the data/fonts/ prefix and the .png and .fnt
	 * suffixes to each.
	 */
	public final static String[] fontNames = { "base", "awards", "numbers64"};

	/**
	 * Atlases load from data/ plus the name plus .txt; position 3, buttons, is the atlas from
	 * which loadPatch creates nine-patches.
	 */
	public final static String[] atlasNames = { 
		"objects", "blocks", 
		"particle", "buttons" };

	/**
	 * Nine-patch names looked up in atlas slot 3; these 13 entries match the size of the patches
	 * array.
	 */
	public final static String[] patchNames = { 
		"9bar_line.9",
		"9bar_place1.9", "9bar_place2.9","9bar_back.9",
		"9button_blue.9",
		"9stone.9","9button_green.9","9button_grey.9",
		"9button_red.9","9button_yellow.9",
		"9place_bg.9",
		"9place_txt1.9", "9place_txt2.9" };

	/**
	 * Region names for atlas types 0, 1 and 3; loadRegionForType reads the entry at the same index
	 * it fills in the 100-slot regions array.
	 */
	public final static String[] regionNames = { 
		"red1", "green1", "blue1", "yellow1", "purple1", "orange1", "ledybug00",
		"ledybug01", "ledybug02", "red_ver1", "green_ver1", "blue_ver1",
		"yellow_ver1", "purple_ver1", "orange_ver1", "red_hor1", "green_hor1",
		"blue_hor1", "yellow_hor1", "purple_hor1", "orange_hor1","block_lock",
		"block_fill","block2_fill",
		"block_fill_color1","block_fill_color2","block_fill_color3",
		"color_bomb1","line_bomb1","white_2arrow",
		"spider00","spider01","spider02","spider03","spider04",
		"fireball",
		"thund01","thund02","thund03","thund04",
		"block1","block2","block1_color1","block1_color2","block1_color3",
		"basket_color1","basket_color2","basket_color3","basket_nocolor","baskettop","backtop",
		"extra_moves","hammer","color_hammer",
		"banner1","banner2","banner3","gift_opened",
		"gift_closed","back1","back2","back3","back4","back5","back6",
		"bar_line",
		"icon_red_cross","star01_outline","star01_place_outline","star02_outline","star02_place","star02_place_outline",
		"star02","icon_exit","icon_settings","icon_help","icon_sound_on",
		"icon_sound_off","icon_music_on","icon_music_off","dot","coin",
		"icon_back","icon_info","icon_mail","icon_giveme5","icon_gamepad",
		"icon_escape",
		"check_on1","check_on2","check_off1","check_off2","heart",
		"icon_plus","coins1","coins2","coins3","lock",
		"lock_small","click","bred01","bred02","bred03",
		"bred04","bred05","dot_left","dot_right","liana",
		"title"};
}
