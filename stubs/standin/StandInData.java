/*
 * Data of the local stand-in for the app's servers (see StandInServer): three short books written
 * for this project (plain Chinese prose, original), their chapters, and the book store channels
 * with their areas. Chapter 1 of every book is free, later chapters cost CHAPTER_PRICE coins.
 */
package standin;

import java.util.ArrayList;
import java.util.List;

final class StandInData {

    /** Index of the first fee chapter; chapters are numbered from 1, so chapter 1 is free. */
    static final int FIRST_FEE_CHAPTER = 2;

    /** Price of one fee chapter, in coins. */
    static final int CHAPTER_PRICE = 10;

    /** Coins a recharge of one yuan is worth. */
    static final int COINS_PER_YUAN = 100;

    /** Newest app version the update endpoints know of; the manifest's versionName is 1.0. */
    static final String LATEST_VERSION = "1.0";

    static final class Book {
        final String id;
        final String name;
        final String author;
        final String category;
        final boolean finished;
        /** Shown with MiGu's JS calls (readMiGuBook, showMiGuCatalog) on its detail page. */
        final boolean migu;
        final String intro;
        /** One row per chapter: the title, then its paragraphs. */
        final String[][] chapters;

        Book(String id, String name, String author, String category, boolean finished,
                boolean migu, String intro, String[][] chapters) {
            this.id = id;
            this.name = name;
            this.author = author;
            this.category = category;
            this.finished = finished;
            this.migu = migu;
            this.intro = intro;
            this.chapters = chapters;
        }

        int count() {
            return chapters.length;
        }

        boolean hasChapter(int index) {
            return index >= 1 && index <= chapters.length;
        }

        String chapterName(int index) {
            return chapters[index - 1][0];
        }

        /** The chapter as the reader parses it: a title element and one p element a paragraph. */
        String chapterText(int index) {
            String[] chapter = chapters[index - 1];
            StringBuilder b = new StringBuilder();
            b.append("<html><head><title>").append(chapter[0]).append("</title></head><body>");
            for (int i = 1; i < chapter.length; i++) {
                b.append("<p>").append(chapter[i]).append("</p>");
            }
            b.append("</body></html>");
            return b.toString();
        }

        boolean isFree(int index) {
            return index < FIRST_FEE_CHAPTER;
        }
    }

    static final Book[] BOOKS = {
        new Book("1001", "青石巷的灯", "林晚", "都市", true, false,
                "巷子尽头的路灯坏了，修鞋的老周写下一封信，一个年轻的电工扛来了梯子。",
                new String[][] {
                    { "第一章 修灯的人",
                        "青石巷尽头有一盏老路灯，灯罩上落着一层细灰。每到傍晚，巷口修鞋的老周就搬出一把竹椅，坐在灯下等它亮起来。",
                        "那年冬天，灯忽然不亮了。巷子里的孩子们放学回家，只能借着各家窗户透出的光，一步一步摸着墙走。",
                        "老周在本子上记下了这件事，又在第二天一早，把本子里撕下的一页塞进了街道办的信箱。" },
                    { "第二章 信箱里的回信",
                        "过了七天，信箱里多了一张薄薄的回执，上面写着：已登记，待处理。老周把回执夹进本子里，照旧每天傍晚搬出竹椅。",
                        "巷子里新搬来一个年轻人，叫阿哲，在附近的工厂做电工。他听说了路灯的事，蹲在灯杆下看了很久。",
                        "“线没断，是灯泡老了。”阿哲说，“明天我带一个新的来。”" },
                    { "第三章 亮起来的晚上",
                        "第二天傍晚，阿哲扛着梯子来了。老周替他扶着梯脚，孩子们围成一圈，谁也不肯先回家。",
                        "灯亮的那一刻，巷子里响起一阵欢呼。光落在青石板上，像一层薄薄的水。",
                        "后来，老周的本子上又多了一行字：灯修好了，修灯的人叫阿哲。" },
                }),
        new Book("1002", "云上驿站", "周远山", "奇幻", false, false,
                "云海之上的小驿站每天收到一封没有地址的信，十六岁的苏禾决定把回信送到雾的另一边。",
                new String[][] {
                    { "第一章 山顶的来信",
                        "云海之上有一座小小的驿站，只有一间石屋和一只会说话的灰鸽子。驿站的主人叫苏禾，今年刚满十六岁。",
                        "每天清晨，灰鸽子都会衔回一封信。信封上没有地址，只画着一座山的形状。",
                        "苏禾把信摊在窗台上晾干，然后在地图上寻找那座山。" },
                    { "第二章 雾中的路",
                        "第三封信到来的那天，雾比往常都浓。灰鸽子说，写信的人就在雾的另一边，等着有人把回信送过去。",
                        "苏禾背上布包，提起一盏铜灯，沿着石阶往下走。每走一步，脚下的云就轻轻地晃一下。",
                        "走到第九十九级台阶时，她听见雾里有人在数数。" },
                    { "第三章 数台阶的老人",
                        "数数的是一位白胡子老人，他坐在台阶上，手里握着一支没有墨的笔。",
                        "“我写了很多信，”老人说，“可我忘了要寄给谁。”",
                        "苏禾把铜灯放在他身边，说：“那我们一起想一想吧。”" },
                }),
        new Book("1003", "海边的算术课", "沈知秋", "都市", true, true,
                "渔村小学来了一位算术老师，她的第一节课是去码头上数渔船。",
                new String[][] {
                    { "第一章 新来的老师",
                        "渔村小学只有一间教室，窗外就是海。新来的算术老师姓许，说话很慢，写字很快。",
                        "第一节课，她没有翻课本，而是带着学生们去数码头上的渔船。",
                        "“一共十四条，”她说，“明天早上，我们再来数一次。”" },
                    { "第二章 少了两条船",
                        "第二天早上，码头上只剩下十二条船。孩子们七嘴八舌，有人说被风吹走了，有人说被海怪拖走了。",
                        "许老师在黑板上写下：十四减十二。",
                        "“答案是二，”她说，“可是这两条船去了哪里，要靠你们自己去问。”" },
                    { "第三章 傍晚的答案",
                        "傍晚，两条船一前一后回到了港口，船舱里装满了银亮的鱼。",
                        "孩子们跑去问船上的人，才知道他们天不亮就出海了。",
                        "那天的作业只有一道题：十二加二等于几？全班都答对了。" },
                }),
    };

    /**
     * Store channels: key, name, then pairs of area selector and area name. The client skips the
     * channel named 搜索 and keeps the first four others.
     */
    static final String[][] CHANNELS = {
        { "jingxuan", "精选", "all", "主编推荐", "serial", "连载新章" },
        { "fenlei", "分类", "cat:都市", "都市生活", "cat:奇幻", "奇幻冒险" },
        { "sousuo", "搜索", "all", "热门搜索" },
        { "paihang", "排行", "rank", "阅读榜", "finished", "完结榜" },
        { "mianfei", "免费", "free", "首章免费" },
    };

    static Book find(String id) {
        for (Book book : BOOKS) {
            if (book.id.equals(id)) {
                return book;
            }
        }
        return null;
    }

    static String[] findChannel(String key) {
        for (String[] channel : CHANNELS) {
            if (channel[0].equals(key)) {
                return channel;
            }
        }
        return null;
    }

    /** Books an area selector picks, in data order; "rank" is sorted by the server. */
    static List<Book> select(String selector) {
        List<Book> list = new ArrayList<Book>();
        for (Book book : BOOKS) {
            boolean take;
            if (selector.equals("serial")) {
                take = !book.finished;
            } else if (selector.equals("finished")) {
                take = book.finished;
            } else if (selector.startsWith("cat:")) {
                take = book.category.equals(selector.substring(4));
            } else {
                // "all", "rank" and "free": every book has a free first chapter.
                take = true;
            }
            if (take) {
                list.add(book);
            }
        }
        return list;
    }

    private StandInData() {
    }
}
