package ;

public class -- {
}
