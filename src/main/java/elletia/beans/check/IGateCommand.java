package elletia.beans.check;

public interface IGateCommand
{

    // 게이트웨이 커멘드
    int PC_COR_GTC_GATECMD = 901001;

    // 서비스서버
    int SVR_LOGIN = 1;                             // 로그인
    int SVR_MAXPAGE = 2;                           // 맥스페이지
    int SVR_UPDATER = 3;                           // 업데이트서버
    int SVR_MONITOR = 4;                           // 서비스 모니터서버
}
