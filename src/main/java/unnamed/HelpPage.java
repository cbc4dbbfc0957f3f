/*
 * Builds a read-only, paged column of text for one of three help screens, chosen by the menu id
 * given to the constructor: a terms-of-use document, a list of question-and-answer pairs, or an
 * about section showing the user id and version read from Settings. The constructor stacks wrapped
 * text items downward through addTextBlock, which shares the running nextY coordinate with it,
 * then derives the page count from how far nextY moved. paint fills the page rectangle white
 * inside a narrowed clip, draws the inherited items, and puts the caller's clip back.
 */
package unnamed;

/**
 * Content is fixed once the constructor finishes, because no method here adds, removes or rebuilds
 * blocks afterwards; a changed user id or version shows only on a newly built page.
 */
public class HelpPage extends PagedMenu {

  /**
   * First heading of the terms screen. Like the other two headings, it ends with a second line
   * that holds only a space, which separates it from the block that follows.
   */
  private static String COMPANY_HEADER =
      "EXAMPLECO, INC.\n" +
      " \n";

  /**
   * Second heading of the terms screen, laid out with the same font and the same attributes value
   * of 1 as the heading above it.
   */
  private static String TERMS_HEADER =
      "TERMS OF USE \n" +
      " \n";

  /**
   * Third heading. The three headings are separate strings and separate blocks, yet each gets the
   * same font and attributes value, so splitting them changes only how the text is divided into
   * items.
   */
  private static String EFFECTIVE_DATE =
      "(EFFECTIVE SEPTEMBER, 2007 - BETA RELEASE) \n" +
      " \n";

  /**
   * The whole terms text as one string, added as a single block with attributes 0, so its full
   * wrapped height is added to nextY in one step. Sections are numbered inside the text and
   * separated by newline, space, newline runs. Because the string is a concatenation of literals,
   * Java folds it into one constant at compile time. Editing the wording needs no other change,
   * since the page count is computed from the measured height.
   */
  private static String TERMS_BODY =
      "The following Terms of Use explain the relationship between you and EXAMPLECO, " +
          "INC. (\"EXAMPLECO\") and apply to your use of EXAMPLECO'S vTap WEB SITE, EXAMPLECO.EXAMPLE " +
          "WEB SITE, AND ANY OTHER EXAMPLECO WEB SITES (COLLECTIVELY, THE \"SITE\"), " +
          "EXAMPLECO'S PROPRIETARY SOFTWARE (THE \"SOFTWARE\"), AND EXAMPLECO'S content " +
          "discovery and delivery SERVICE (THE \"CONTENT DISCOVERY AND DELIVERY " +
          "SERVICE\") (COLLECTIVELY, THE \"SERVICE\"), WHETHER OR NOT YOU ARE A REGISTERED " +
          "USER OF THE SERVICE.   BY ACCESSING OR USING THE SERVICE, YOU AGREE TO BE " +
          "BOUND BY THESE TERMS OF USE.  IF YOU DO NOT WISH TO BE BOUND BY THESE TERMS " +
          "OF USE, DO NOT USE THE SERVICE. \n " +
          "\nNOTE:  \n" +
          " \n" +
          "THESE TERMS OF USE DO NOT APPLY TO YOUR USE OF ANY CONTENT COVERED BY THE " +
          "GNU FREE DOCUMENTATION LICENSE (SUCH AS WIKIPEDIA) WHICH YOU ACCESS VIA THE " +
          "SERVICE, WHICH IS EXCLUSIVELY GOVERNED BY THE TERMS OF THE GNU FREE " +
          "DOCUMENTATION LICENSE LOCATED AT http://www.gnu.org/licenses/fdl.html.\n" +
          " \n" +
          "1.  Right to Use the Content Discovery and Delivery Service." +
          "   \n " +
          "\nThe Content Discovery and Delivery Service offers a generally-available, " +
          "searchable index of media files and other content (\"Content\") to help users " +
          "locate Content on the Web.  We do not host Content or provide a platform for " +
          "users to upload Content to the Content Discovery and Delivery " +
          "Service.  You may access the Content Discovery and Delivery Service solely " +
          "for personal, noncommercial purposes.  In other words, you may not use the " +
          "Content Discovery and Delivery Service for any commercial purposes.  " +
          "Specifically, you may not modify, create derivative works of, distribute or " +
          "transfer any portion of the Content Discovery and Delivery Service. \n " +
          "\n2.  Service Provider Charges" +
          "\n" +
          " \n" +
          "You acknowledge that you are responsible for all data and usage charges " +
          "imposed by your carriers or service providers in connection with your use of " +
          "the Service and any Content. \n " +
          "\n3.  Software License." +
          "\n" +
          " \n" +
          "You may download the Software from the Site.  The Software enables you to " +
          "utilize the features and services of the Content Discovery and Delivery " +
          "Service.  Exampleco grants you, subject to these Terms of Use, a nonexclusive, " +
          "nontransferable right to use the Software solely in connection with your use " +
          "of the Content Discovery and Delivery Service and solely for personal, " +
          "noncommercial purposes.  Users shall not (a) rent, lease, sublicense, " +
          "distribute, transfer, copy, modify, create derivative works of, or time-share " +
          "the Software, or (b) decompile, disassemble, reverse-compile, reverse-assemble " +
          "or otherwise reverse-engineer the Software or use any similar means to discover " +
          "the source code of the Software. \n " +
          "\n4.  Ownership." +
          "  The Service is protected by copyright as a collective work pursuant to " +
          "United States copyright laws.  You agree that the Service constitutes " +
          "proprietary intellectual property of Exampleco or its licensors and that all right, " +
          "title and interest in and to the Service, including all intellectual property " +
          "rights embodied therein, shall at all times remain vested in Exampleco or its " +
          "licensors.  \n " +
          "\nYou acknowledge that all Content is the intellectual property of its respective " +
          "owners and that your use of the Content is subject to all applicable laws and " +
          "regulations and to the rights of the Content owner.  Exampleco cannot grant you " +
          "any rights with respect to any Content; all rights must be obtained from the " +
          "respective Content owner.  Exampleco will not be liable or responsible in any " +
          "way for your use of the Content. \n " +
          "\nYou may not remove or modify any copyright and other proprietary notices " +
          "included on the Service or any Content. Other than the express rights " +
          "granted to you in these Terms of Use, no rights or licenses are granted to you.\n" +
          " \n" +
          "5.  Privacy Policy \n " +
          "\nBecause the privacy of your personal information is very important to us, " +
          "Exampleco has established a Privacy Policy which describes how we will treat any " +
          "personal information which you may provide to us.  By accepting these Terms " +
          "of Use, you acknowledge that you have read and understood Exampleco's Privacy " +
          "Policy.  Exampleco may change its Privacy Policy at any time by updating the " +
          "Privacy Policy or by providing notice on the Service. \n " +
          "\n6.  Providing Information; Unwelcome Communications \n" +
          " \n" +
          "Users will be asked to provide their wireless phone number, phone type and " +
          "other such information before downloading the Software.  In addition, users " +
          "will need to indicate their email address and/or wireless phone number when " +
          "sending Content links to other users.  Under no circumstances may any user " +
          "provide or use any other person's phone number or email address or otherwise " +
          "pretend to be someone they are not. \n " +
          "\nYou may not use the Service " +
          "(a) to transmit \"chain letters,\" \"junk mail\" or other unwelcome " +
          "communications, (b) to solicit others for any purpose, or (c) to gather or store " +
          "personal information about any individuals.  You also may not use any automated " +
          "systems to access the Service in an excessive or inappropriate way or otherwise " +
          "to burden the operation of the Service.  You acknowledge that we may revoke your " +
          "right to access and use any part(s) of the Service at any time in our sole " +
          "discretion. \n" +
          " \n" +
          "7.  No Endorsement \n" +
          " \n" +
          "Any Content or other information obtainable via the Service are that of the " +
          "respective owners and do not reflect the views of Exampleco.  Exampleco has no " +
          "control over the Content which results from searches executed on the Service " +
          "or which a user may send to another user, and Exampleco does not screen, review or " +
          "monitor the Content in any way (although we reserve the right to do so and to " +
          "block any Content in our sole discretion).  As such, you acknowledge that you " +
          "may be exposed to or receive inappropriate, offensive or illegal Content.  Regardless of " +
          "whether Exampleco screens, reviews, monitors or blocks Content, Exampleco assumes no " +
          "responsibility or liability for any Content displayed or received through " +
          "your use of the Service. \n" +
          " \n" +
          "8.  Links to Other Web Sites" +
          "\n" +
          " \n" +
          "The Service contains links to third-party Web sites and other resources. " +
          " Exampleco assumes no responsibility or liability for the availability or content " +
          "of these outside sites and resources, including any products or services which " +
          "may be available from such sites and resources.  Therefore, any concerns a " +
          "user may have regarding any other site should be directed to the relevant " +
          "site administrator or webmaster. \n " +
          "\n9.  Compliance with Laws" +
          "\n" +
          " \n" +
          "You agree to comply with all applicable U.S. and international laws, statutes, " +
          "ordinances and regulations, including those relating to the Internet, data, " +
          "email and privacy. \n " +
          "\n10.  Changes to these Terms of Use" +
          "\n" +
          " \n" +
          "Exampleco reserves the right to change these Terms of Use at any time by updating " +
          "this posting or otherwise providing notice on the Service.  Therefore, it is " +
          "important that you review these Terms of Use regularly so you are aware of " +
          "any changes. Your continued use of the Service following any change shall " +
          "be deemed to be acceptance of any such change.  If you do not agree to any " +
          "modification of these Terms of Use, you must immediately stop accessing or " +
          "using the Service.\n" +
          " \n" +
          "11.  Modifications to the Service" +
          "\n" +
          " \n" +
          "Exampleco reserves the right at any time to modify or suspend access to the Service " +
          "(whether on a temporary or permanent basis) with or without notice.  Exampleco " +
          "will not have any liability associated with exercising this right.\n" +
          " \n" +
          "12.  User Disputes" +
          "\n" +
          " \n" +
          "You are responsible for any interactions with other users of the Service.  " +
          "Exampleco has the option (but not the obligation) to participate in the resolution " +
          "of such disputes.  Exampleco is not responsible for the conduct or activities of " +
          "any user of the Service. \n " +
          "\n13.  Parental Supervision" +
          "\n" +
          " \n" +
          "The Service is intended for users who are 18 years of age or older.  As Exampleco " +
          "does not have any control over the Content displayed on the Service, and does " +
          "not obligate itself to monitor, screen, review and/or block Content, we " +
          "recommend that a parent or guardian supervise the activities of any user " +
          "under the age of 18. \n " +
          "\n14.  Termination " +
          "\n" +
          " \n" +
          "These Terms of Use are effective as of the date that you first access or use " +
          "any part of the Service and shall remain in full force and effect for as long " +
          "as you are permitted access to the Service. \n " +
          "\nYou may terminate or suspend your " +
          "access to any part(s) of the Service upon request to Exampleco, which shall be " +
          "effective when Exampleco terminates or suspends such access. Your access to any " +
          "or all parts of the Service may be suspended or terminated by Exampleco at any " +
          "time with immediate effect in the event of any violation of these Terms of " +
          "Use or any other terms or conditions applicable to the Service or otherwise " +
          "in Exampleco's sole discretion.  Following any such termination, you agree to " +
          "immediately uninstall the Software and to stop accessing and/or using the " +
          "Service. \n " +
          "\nThe applicable sections of these Terms of Use shall survive " +
          "termination, including but not limited to, those concerning intellectual " +
          "property rights, disclaimers of warranty, and limitations and exclusions of " +
          "liability. \n " +
          "\n15.  Force Majeure\n" +
          " \n" +
          "Neither party shall be responsible for any failure to perform its obligations " +
          "under these Terms of Use (other than obligations to pay money) caused by an " +
          "event beyond its reasonable control, including but not limited to, wars, " +
          "riots, labor strikes, natural disasters, the infrastructure of the Internet " +
          "(including acts or omissions of service providers), technical problems or " +
          "malfunctions with networks, telephone lines, computer systems, or software, or " +
          "any law, regulation, ordinance or other act or order of any court, government " +
          "or governmental agency.\n" +
          " \n" +
          "16.  Disclaimer of Warranty" +
          " \n " +
          "\nEXAMPLECO (and its third-party providers) is providing the service and IS MAKING " +
          "content AVAILABLE THROUGH THE service on an \"as-is, as-available\" basis and " +
          "makes NO warranties, representations or endorsements whatsoever (including, " +
          "without limitation, THE IMPLIED warranties of merchantability, fitness for " +
          "a particular purpose, title or noninfringement) with respect to (A) the " +
          "service, (B) any CONTENT, DATA, MATERIALS, products, merchandise, software, " +
          "information OR SERVICES provided BY OR through the service or the internet " +
          "generally, (C) the results obtained from the use " +
          "of any such CONTENT, DATA, MATERIALS, products, merchandise, software, " +
          "information OR SERVICES, OR (D) THE SECURITY OF ANY PERSONAL " +
          "INFORMATION PROVIDED TO US BY YOU.  EXAMPLECO DISCLAIMS ANY WARRANTY THAT THE " +
          "SERVICE OR ANY CONTENT OR INFORMATION AVAILABLE ON OR THROUGH THE SERVICE IS " +
          "FREE FROM DEFECT, ERROR, OMISSION, VIRUS OR ANYTHING WHICH MAY CHANGE, ERASE, " +
          "ADD TO OR DAMAGE YOUR SOFTWARE, DATA OR EQUIPMENT.  YOU ACKNOWLEDGE THAT ANY VIEWING OR " +
          "DOWNLOADING OF CONTENT OR OTHER MATERIAL FROM OR THROUGH THE SERVICE IS DONE " +
          "AT ENTIRELY AT YOUR OWN RISK. \n " +
          "\n17.  Limitation of Liability" +
          "\n" +
          " \n" +
          "In no event shall EXAMPLECO (or any of its third-party providers) " +
          "have any liability for any special, incidental, consequential, EXEMPLARY, " +
          "PUNITIVE, DIRECT or indirect damages (including, but not limited to, damages relating " +
          "to loss of business, profits, goodwill, data, programs or information, " +
          "and the like) arising out of the use of or inability to use the SERVICE or ANY " +
          "content (including, but not limited to, breach of contract, negligence or other tort), even " +
          "if advised of the possibility of such damages and regardless of the cause of " +
          "action under which such damages are sought.  SPECIFICALLY, EXAMPLECO SHALL HAVE " +
          "NO LIABILITY FOR DAMAGES RESULTING FROM (A) INACCURACIES, ERRORS OR OMISSIONS IN " +
          "OR ON THE SERVICE OR ANY CONTENT, or IN any products, merchandise, software, information OR SERVICES provided " +
          "on or THROUGH THE SERVICE OR downloaded from the sERVICE or accessed on the Internet from the " +
          "SERVICE, (B) UNAUTHORIZED USE OF ANY PERSONAL INFORMATION " +
          "PROVIDED TO US BY YOU, or (c) any viruses, software bugs or similar mechanisms.  " +
          "Because some states do not allow the exclusion of implied warranties or the " +
          "limitation of liability for consequential or incidental damages, the above " +
          "exclusions and limitations may not apply to you.  In such states, Exampleco's " +
          "liability is limited to the greatest extent permitted by law. \n " +
          "\n18.  Indemnification" +
          " \n " +
          "\nYou agree to indemnify and defend Exampleco from and against all claims, losses, " +
          "expenses, damages, liabilities, expenses and costs, including reasonable " +
          "attorneys' fees, resulting from (a) any violation of these Terms of Use, (b) " +
          "any violation of the rights of a third party, and (c) any use of the Service " +
          "or the Content.  Exampleco reserves the right, at its own expense, to assume " +
          "the exclusive defense and control of any matter subject to indemnification " +
          "hereunder.  In any event, no settlement which affects the rights or obligations " +
          "of Exampleco may be made without Exampleco's prior written approval.\n" +
          " \n" +
          "19.  Miscellaneous" +
          "\n" +
          " \n" +
          "Exampleco may provide notices under these Terms of Use via email or by displaying " +
          "a notice (or a link to a notice) on the Service.  Exampleco's failure to insist " +
          "upon or enforce strict performance of any provision of this Agreement shall " +
          "not be construed as a waiver of any provision or right.  These Terms of Use, " +
          "the relationship between a user and Exampleco resulting from these Terms of Use, " +
          "and the resolution of any dispute arising out of that relationship shall all " +
          "be governed and construed in accordance with the laws of the Commonwealth of " +
          "Massachusetts, without reference to its conflicts of laws.  Users agree that " +
          "any legal action or proceeding between a user and Exampleco, for any purpose " +
          "concerning this Agreement or any obligations hereunder, shall be brought " +
          "exclusively in a federal or state court of competent jurisdiction sitting " +
          "in Massachusetts . Any claim arising out of these Terms of Use or the Service " +
          "must be brought within one (1) year of the date on which the claim arose.\n" +
          " \n" +
          "    Copyright \u00a9 2008 Exampleco, Inc.";

  /**
   * Question-and-answer pairs for the FAQ screen. The constructor reads only columns 0 and 1 of
   * each row, so every row needs both entries, and any extra column is ignored. Rows are shown in
   * array order, and the numbers are part of the question text, so reordering rows means editing
   * those numbers too. Answers start with four spaces as an indent and end with a newline followed
   * by a space.
   */
  private static final String[][] FAQ_ITEMS = {
      {
          "1. I cannot input any alphabets to search. Why do I only see numbers when I " +
          "press the keys on my phone?",

          "    This is because the application is in vTap \"number mode\". Through vTap\u2019s " +
          "\u2018number mode\u2019 search you can get to your videos with minimal number of " +
          "keystrokes. To search for \u2018Beyonce\u2019, just type \u20182396623\u2019  - " +
          "where each of these number represents the corresponding alphabet in your keypad. " +
          "So you can find beyonce by just pressing the keypad 7 times (if you were in " +
          "alphabet mode, you would need to press the keypad 17 times to input " +
          "\"Beyonce\"!).\n "
      },{
      "2. \u2018Number mode\u2019 is not for me \u2013 how do I search through normal mode?",
          "    Just pressing the \u2018#\u2019 or \u2018*\u2019 key will toggle between Number " +
          "mode and alphabet input mode.\n "
      },{
      "3. How do I increase volume when the video is playing?",
          "    Use Up/Down keys on thumb-pad to increase/decrease volume.\n "
      },{
      "4. Can I play video in \u2018full screen\u2019?",
          "    It depends on your phone\u2019s capability. If it does support full screen " +
          "capability, use the  \u2018Right Soft Key\u2019 to toggle between Full and Normal " +
          "screen.\n "
      },{
      "5. I get a \u2018Prefetch Error : -33\u2019 when I try to play video, what do I do?",
          "    This happens if your media player is not configured properly OR your network provider " +
          "doesn\u2019t video streaming. Please look at our FAQ, we keep updating it with new " +
          "troubleshooting information that we collect from our customers about various " +
          "networks and devices.\n "
      }
  };

  /**
   * Y coordinate at which the next block will be placed. It starts at the page's y, and each
   * addTextBlock call adds the new block's height, so when the constructor ends, nextY minus y is
   * the total content height used for the page count.
   */
  private int nextY;

  /**
   * screen supplies the three fonts and menuId picks which sequence of blocks is built; the
   * branches exclude one another, so each page holds just one kind of content.
   */
  public HelpPage(int x, int y, int width, int height, DisplayScreen screen,
                  int menuId) {
    // The superclass is set up first, as Java requires. paint later relies on the inherited x, y,
    // width and height fields, which this class does not declare.
    super(x, y, width, height);
    // Font indexes 0 to 2 of the screen (plain, bold and italic) supply the body, question and
    // footer fonts.
    ConfigReader bodyFont = screen.getFontAt(0);
    ConfigReader questionFont = screen.getFontAt(1);
    ConfigReader footerFont = screen.getFontAt(2);

    // Stacking starts at the page top. Each later call passes nextY as its y argument, and Java
    // evaluates that argument before the call runs, so each block receives the coordinate already
    // advanced by every block added before it.
    nextY = y;
    // terms of use
    if (menuId == 4) {
      // The heading blocks pass 1 as attributes while the terms body passes 0; addTextBlock
      // combines either value with 0x20 before applying it.
      addTextBlock(COMPANY_HEADER, bodyFont, x, nextY,
                   width, 1);
      addTextBlock(TERMS_HEADER, bodyFont, x, nextY,
                   width, 1);
      addTextBlock(EFFECTIVE_DATE, bodyFont, x, nextY,
                   width, 1);
      // The body follows the three headings directly, at nextY as advanced by their three heights.
      addTextBlock(TERMS_BODY, bodyFont, x, nextY,
                   width, 0);
    // FAQ
    } else if (menuId == 7) {
      // Each question is drawn in the question font and its answer in the body font, in row
      // order.
      for (int index = 0; index < FAQ_ITEMS.length; index++) {
        // Question in the second font, then its answer in the first font just below it; with the
        // five rows of FAQ_ITEMS, this loop adds ten blocks that alternate between question and
        // answer.
        addTextBlock(FAQ_ITEMS[index][0], questionFont, x, nextY,
                     width, 0);
        addTextBlock(FAQ_ITEMS[index][1], bodyFont, x, nextY,
                     width, 0);
      }
    // about
    } else if (menuId == 8) {
      // The title is framed by space-only lines above and below it and uses the first font with
      // attributes 1.
      addTextBlock(" \nvTap - impromptu media\n ", bodyFont, x, nextY,
                   width, 1);

      // The label goes through Localizer.translate while the value is shown as read from the
      // settings.uid setting; if getString returned null, Java string concatenation would show the
      // word null after the label.
      addTextBlock(Localizer.translate("User Id")+": "+
                   Settings.INSTANCE.getString("settings.uid"),
                   bodyFont, x, nextY, width,
                   0);
      // Same pattern for the version, read from the application.version setting. Both of these
      // lines pass attributes 0, unlike the title and the footer, which pass 1.
      addTextBlock(Localizer.translate("Version")+": "+
                   Settings.INSTANCE.getString("application.version"),
                   bodyFont, x, nextY, width,
                   0);
      addTextBlock(" \n\u00a9 2008, EXAMPLECO INC", footerFont, x, nextY,
                   width, 1);
    }
    // Page count is the content height divided by the page height, rounded up. For example, y=20,
    // height=100 and 250 pixels of text give nextY=270, so (270-1-20)/100+1 = 3 pages.
    // Exactly 200 pixels gives (219-20)/100+1 = 2. The "- 1" stops a full last page from counting
    // one extra. With no blocks, for an unknown menu id, -1/height is 0, so the result is 1 page.
    setMaxPage((nextY - 1 - y) / height + 1);
  }

  /**
   * Draws the page. The white background and the items are confined to this page's rectangle, and
   * the caller's clip is restored afterwards so that later drawing outside the page is unaffected.
   */
  public void paint(Graphics2 g) {
    // Copy of the current clip, taken before it is narrowed; without it, the setClip call at the
    // end could not return the graphics context to the caller's region.
    Rect oldClip = new Rect(g.getClipX(),
                            g.getClipY(),
                            g.getClipWidth(),
                            g.getClipHeight());

    // Anything the items draw outside the page rectangle is cut off.
    g.setClip(x, y, width, height);

    // 0xFFFFFF is white. The fill comes before the items, so their text is drawn over a cleared
    // background rather than over whatever an earlier frame left there.
    g.setColor(0xFFFFFF);
    g.fillRect(x, y, width, height);
    // Calls the inherited two-argument paint with 0 to draw the added items. It is a different
    // overload, so this is not a recursive call to this method.
    this.paint(g, 0);
    // Restore the clip saved at the start of this method.
    g.setClip(oldClip.getX(), oldClip.getY(), oldClip.getWidth(),
              oldClip.getHeight());
  }

  /**
   * Places one block at the current nextY and moves nextY down by the block's
   * height. Callers pass nextY as y, so the blocks are stacked in call order.
   */
  private void addTextBlock(String text, ConfigReader font, int x,
                            int y, int width, int attributes) {
    // The item is positioned at the y the caller passed, which in every call from the constructor
    // is the current nextY.
    WrappedTextItem line = new WrappedTextItem(text, font, x, y, width,
                                 0);

    // 0x20 is always added to the caller's alignment flags
    line.setAlignment(attributes | 0x20);
    // Each block is added disabled; on this page the items serve only to show text.
    line.setEnabled(false);
    // The height is read after the alignment is set and before the item is added. The block sits
    // at the old nextY while nextY moves to its bottom edge, where the next block begins: with
    // nextY at 20 and a 36-pixel block, the block sits at 20 and nextY becomes 56.
    this.nextY += line.getHeight();
    // Items are added in the same order as they are stacked vertically, because nextY only grows.
    addItem(line);
  }
}
