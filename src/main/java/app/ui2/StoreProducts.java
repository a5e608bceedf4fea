/*
 * Store catalog that turns product names into Product objects with their string-table resources,
 * flags and, for consumables, validators. It also has helpers that build and parse catalog keys
 * with 1-based indexes. The default products may add "app_basic" depending on PURCHASE_APP_TYPE,
 * and item setup adds a "NATIVE" item.
 */
package app.ui2;

import app.game.GameContext;
import app.res.StringTable;
import app.media.CombinedResource;
import app.content.ImageResource;
import text.TextLiteral;
import app.scene4.CapabilityChecker;
import app.scene4.LivesAddCheck;
import app.scene4.LivesRefillCheck;
import store.Product;
import store.StoreCatalog;
import store.StoreItem;
import app.collection.EntityList;

public class StoreProducts extends StoreCatalog
{

    /**
     * Built once at class initialisation from the "currency" prefix and "video".
     */
    public static final String videoCurrencyKey = currencyKey("video");

    public StoreProducts(GameContext apicontext, String s, int i, EntityList vector, int j)
    {
        super(apicontext, s, i, vector, j);
    }

    public static String currencyKey(String s)
    {
        return buildKey("currency", s);
    }

    public static String indexedKey(String s, int i)
    {
        // Turns a 0-based index into a 1-based suffix, so index 0 joins "1".
        return StoreCatalog.joinKey(s, Integer.toString(i + 1));
    }

    public static int parseIndex(String s)
    {
        int i = StoreCatalog.parseTrailingInt(s);
        // Integer.MIN_VALUE means no trailing number was found, and gives -1. A trailing 0 also
        // gives -1, since 0 - 1 is -1.
        if(i == 0x80000000)
            return -1;
        return i - 1;
    }

    public static String buildKey(String s, String s1)
    {
        return StoreCatalog.joinKey(s, s1);
    }

    @Override
    public Product createProduct(GameContext apicontext, String s)
    {
        StringTable appstrings = apicontext.getStringTable();
        Object obj = null;
        // Unknown names give null. The lives and level-skip products use flags 544 and a
        // validator, while the other products use 1040, and remove_adverts builds its resources
        // itself with a combined description.
        if(s.equals("app_basic"))
            obj = new Product(s, appstrings, 1886662704, 1886597168, 1885614128, 1885417520, 1040);
        else
        if(s.equals("remove_adverts"))
            obj = new Product(s, new ImageResource(appstrings, 1886662705), new ImageResource(appstrings, 1886597169), new CombinedResource(new ImageResource(appstrings, 1885614129), new ImageResource(appstrings, 1886741100)), new ImageResource(appstrings, 1885417521), 1040);
        else
        if(s.equals("stereoscopic_3d"))
            obj = new Product(s, appstrings, 1886662706, 1886597170, 1885614130, 1885417522, 1040);
        else
        if(s.equals("skeleton_key_master"))
            obj = new Product(s, appstrings, 1886662707, 1886597171, 1885614131, 1885417523, 1040);
        else
        if(s.equals("skeleton_key_levelset"))
            obj = new Product(s, appstrings, 1886662708, 1886597172, 1885614132, 1885417524, 1040);
        else
        if(s.equals("lives_add"))
            obj = (new Product(s, appstrings, 1886662709, 1886597173, 1885614133, 1885417525, 544)).withValidator(new LivesAddCheck());
        else
        if(s.equals("lives_refill"))
            obj = (new Product(s, appstrings, 1886662710, 1886597174, 1885614134, 1885417526, 544)).withValidator(new LivesRefillCheck());
        else
        if(s.equals("level_skip"))
            obj = (new Product(s, appstrings, 1886662711, 1886597175, 1885614135, 1885417527, 544)).withValidator(new CapabilityChecker());
        return ((Product) (obj));
    }

    @Override
    protected void setupItems(GameContext apicontext)
    {
        super.setupItems(apicontext);
        addNativeProduct();
    }

    @Override
    protected void createDefaultProducts(GameContext apicontext)
    {
        super.createDefaultProducts(apicontext);
        Product product = null;
        int i = getStateMap().getInt("PURCHASE_APP_TYPE");
        // Type 0 sets up "app_basic" with category 16, flags 512 and state 2, then falls into case
        // 1, where the non-null product is kept. Type 1 adds a plain "app_basic", and any other
        // value adds nothing.
        switch(i)
        {
        case 0:
            product = createProduct(apicontext, "app_basic");
            product.setCategory(16);
            product.addFlags(512);
            product.setState(2);
            // falls through to add the product

        case 1:
            if(product == null)
                product = createProduct(apicontext, "app_basic");
            break;
        }

        if(product != null)
            addProduct(product);
    }

    protected void addNativeProduct()
    {
        // The same literal serves as both text values of the item.
        TextLiteral strliteral = new TextLiteral("NATIVE");
        addItem(new StoreItem("NATIVE", strliteral, strliteral));
    }

}
