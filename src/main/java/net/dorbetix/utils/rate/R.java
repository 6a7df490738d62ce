package net.dorbetix.utils.rate;

public final class R {
    public final static class string {
        public final static int rate_prompt_like = 2131624026;
        public final static int rate_prompt_never = 2131624027;
        public final static int rate_prompt_no = 2131624028;
        public final static int rate_prompt_rate_app = 2131624029;
        public final static int rate_prompt_store = 2131624030;
        public final static int rate_prompt_thanks = 2131624031;
        public final static int rate_prompt_yes = 2131624032;
    }
}
